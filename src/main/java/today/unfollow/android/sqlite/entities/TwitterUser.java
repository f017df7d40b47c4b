/*
 * Row model for the USERS table, with the nested User profile kept as JSON in the USER column. The
 * Context constructor opens the shared writable database. The no-arg constructor gives a detached
 * instance, which cursorToUsers fills for each row and which cannot run saveUser or
 * findUsersByIds. saveUser inserts or updates by USER_ID. findUsersByIds builds an IN list and
 * maps the result through cursorToUsers, which needs this instance's context to parse timestamps.
 * convertGraphUser builds a User from a GraphUserResult, and UserDeserializer picks the concrete
 * class for each JSON object.
 */
package today.unfollow.android.sqlite.entities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import lombok.Getter;

import net.socialhub.twitter.web.entity.response.graphql.GraphUserResult;

import today.unfollow.android.helper.Helper;
import today.unfollow.android.sqlite.DBException;
import today.unfollow.android.sqlite.Sqlite;

public class TwitterUser implements Serializable {

    @SerializedName(value = "id")
    public long id;
    @Getter
    @SerializedName(value = "user_id")
    public String user_id;
    @SerializedName(value = "user_name")
    public String user_name;
    @SerializedName(value = "name")
    public String name;
    @SerializedName(value = "description")
    public String description;
    @Getter
    @SerializedName(value = "user")
    public User user;
    @SerializedName(value = "created_at")
    public Date created_at;
    @SerializedName(value = "updated_at")
    public Date updated_at;
    /**
     * These four fields are transient, so they stay out of Gson and Java serialization; status
     * starts at NOTHING.
     */
    public transient boolean active;
    public transient boolean selected;
    public transient StatusActionType status = StatusActionType.NOTHING;
    /**
     * cursorToUsers reads this field, so it must be called on an instance made with a Context; the
     * field is null on no-arg instances.
     */
    public transient Context context;

    public final transient SQLiteDatabase database;

    public TwitterUser(Context context) {
        this.context = context;
        // The chained assignment also stores the writable database in the static Sqlite.database
        // field.
        database = Sqlite.database = Sqlite.getInstance(context.getApplicationContext()).getWritableDatabase();
    }

    public TwitterUser() {
        this.database = null;
    }

    /**
     * Copies each value from graphUser and graphUser.a() into a new User; Long.parseLong throws
     * NumberFormatException when the id string is not a whole number.
     */
    public static User convertGraphUser(GraphUserResult graphUser) {
        User user = new User();
        user.id = Long.parseLong(graphUser.b());
        user.user_name = graphUser.a().i();
        user.name = graphUser.a().f();
        user.description = graphUser.a().b();
        // The plain (int) cast never throws, while Math.toIntExact below throws
        // ArithmeticException when a count does not fit in an int.
        user.tweet_count = (int) graphUser.a().k();
        user.avatar = graphUser.a().h();
        user.header = graphUser.a().g();
        user.followers_count = Math.toIntExact(graphUser.a().c());
        user.following_count = Math.toIntExact(graphUser.a().d());
        user.location = graphUser.a().e();
        user.verified = graphUser.a().n();
        user.locked = graphUser.a().m();
        String dateTime = graphUser.a().a();
        // 'Z' is a quoted literal, not a zone pattern, so the parser's time zone is set to UTC by
        // hand.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = null;
        try {
            // A string that cannot be parsed is ignored, which leaves created_at null instead of
            // failing the conversion.
            date = df.parse(dateTime);
        } catch (ParseException ignored) {
        }
        user.created_at = date;
        return user;
    }

    /**
     * Returns null, not an empty list, when the cursor has no rows, and closes the cursor on both
     * paths. Rows are read with moveToNext, so the cursor should sit before its first row, as a
     * fresh query cursor does; each row becomes a detached TwitterUser.
     */
    public final ArrayList cursorToUsers(Cursor cursor) {
        ArrayList users;

        if (cursor.getCount() == 0) {
            cursor.close();
            users = null;
        } else {
            users = new ArrayList<TwitterUser>();
            while (cursor.moveToNext()) {
                TwitterUser twitterUser = new TwitterUser();
                twitterUser.id = cursor.getLong(cursor.getColumnIndexOrThrow("ID"));
                twitterUser.user_id = cursor.getString(cursor.getColumnIndexOrThrow("USER_ID"));
                twitterUser.name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
                twitterUser.user_name = cursor.getString(cursor.getColumnIndexOrThrow("USER_NAME"));
                twitterUser.description = cursor.getString(cursor.getColumnIndexOrThrow("DESCRIPTION"));

                // Malformed USER JSON is logged and leaves user null; a null column also gives a
                // null user, since Gson returns null for null input.
                String jsonUser = cursor.getString(cursor.getColumnIndexOrThrow("USER"));
                Gson gsonUser = new Gson();
                User user;
                try {
                    user = gsonUser.fromJson(jsonUser, TwitterUser.User.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    user = null;
                }
                twitterUser.user = user;
                String created_at = cursor.getString(cursor.getColumnIndexOrThrow("CREATED_AT"));
                // Both timestamps are parsed with this instance's context, not that of the new row
                // object, which has none.
                twitterUser.created_at = Helper.parseDateTime(context, created_at);

                String updated_at = cursor.getString(cursor.getColumnIndexOrThrow("UPDATED_AT"));
                twitterUser.updated_at = Helper.parseDateTime(context, updated_at);
                users.add(twitterUser);
            }
            cursor.close();
        }
        return users;
    }

    /**
     * Upserts by USER_ID. When a row exists, it rewrites USER, USER_NAME, NAME, DESCRIPTION and
     * UPDATED_AT and keeps CREATED_AT; otherwise it inserts the row with both timestamps set to
     * now. Database errors on either path are printed and not passed on.
     */
    public final void saveUser(TwitterUser twitter_user) throws DBException {

        if (database == null) {
            throw new DBException("db is null. Wrong initialization.");
        }

        String selectQuery = "select count(*) from USERS where USER_ID = ?";
        // String.valueOf turns a null user_id into the text null for this lookup.
        Cursor mcursor = database.rawQuery(selectQuery, new String[]{String.valueOf(twitter_user.user_id)});
        mcursor.moveToFirst();
        int count = mcursor.getInt(0);
        mcursor.close();

        if (count > 0) {
            ContentValues values = new ContentValues();

            Gson gson = new Gson();
            String json = null;
            try {
                // If serialization throws, USER is written as null and replaces the stored
                // profile.
                json = gson.toJson(twitter_user.user);
            } catch (Exception ignored) {

            }
            values.put("USER", json);
            values.put("USER_NAME", twitter_user.user_name);
            values.put("NAME", twitter_user.name);
            values.put("DESCRIPTION", twitter_user.description);
            values.put("UPDATED_AT", Helper.formatDateTime(new Date()));

            try {
                database.update("USERS", values, "USER_ID =  ?", new String[]{twitter_user.user_id});
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ContentValues values = new ContentValues();
            values.put("USER_ID", twitter_user.user_id);

            Gson gson = new Gson();
            String json = null;
            try {
                json = gson.toJson(twitter_user.user);
            } catch (Exception ignored) {

            }
            values.put("USER", json);
            values.put("USER_NAME", twitter_user.user_name);
            values.put("NAME", twitter_user.name);
            values.put("DESCRIPTION", twitter_user.description);
            values.put("CREATED_AT", Helper.formatDateTime(new Date()));
            values.put("UPDATED_AT", Helper.formatDateTime(new Date()));

            try {
                database.insertOrThrow("USERS", null, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns an empty list for an empty array and null when no row matches or the query throws.
     * Otherwise it returns one TwitterUser per USER_ID, since the query groups by that column.
     */
    public final ArrayList findUsersByIds(long[] ids) throws DBException {

        if (database == null) {
            throw new DBException("db is null. Wrong initialization.");
        }

        if (ids.length > 0) {
            // For ids {5, 9}, the loop yields (5,9, and the next two steps turn that into (5,9).
            StringBuilder textId = new StringBuilder("(");
            for (long id : ids) {
                textId.append(id);
                textId.append(",");
            }

            // The length check above guarantees at least one id, so the last character is always a
            // comma to drop.
            textId = new StringBuilder(textId.substring(0, textId.length() - 1));
            textId.append(")");

            try {
                Cursor c = database.query("USERS", null,
                        "USER_ID IN " + textId, null, "USER_ID", null, null, null);
                return cursorToUsers(c);
            } catch (Exception e) {
                return null;
            }
        } else {
            return new ArrayList<>();
        }
    }

    public final long idAsLong() {
        // Throws NumberFormatException when user_id is null or not a whole number.
        return Long.parseLong(user_id);
    }

    @Override
    public final boolean equals(Object object) {
        // Equality looks at user_id alone, and this instance's user_id must be non-null.
        return (object instanceof TwitterUser) && user_id.equals(((TwitterUser) object).user_id);
    }

    public enum StatusActionType {
        @SerializedName(value = "NOTHING")
        NOTHING,
        @SerializedName(value = "PENDING")
        PENDING,
        @SerializedName(value = "ERROR")
        ERROR,
        @SerializedName(value = "DONE")
        DONE
    }

    /**
     * Each JSON object must carry a string className that Class.forName can load. Input that is
     * not an object throws IllegalStateException, and an unknown name throws JsonParseException.
     */
    public static class UserDeserializer<T extends User> implements JsonDeserializer<T> {
        // Resolves the concrete class from the "className" property
        @Override
        @SuppressWarnings("unchecked")
        public final T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            if (json instanceof JsonObject) {
                JsonObject jsonObject = (JsonObject) json;
                JsonElement element = jsonObject.get("className");
                String className = ((JsonPrimitive) element).getAsString();
                Class<?> mclass;
                try {
                    mclass = Class.forName(className);
                } catch(ClassNotFoundException e) {
                    throw new JsonParseException(e.getMessage());
                }
                // The cast to T is unchecked, so a named class that is not a T fails only later,
                // where the caller uses the result.
                return (T) context.deserialize(jsonObject, mclass);
            } else {
                throw new IllegalStateException("Not a JSON Object: " + json);
            }
        }
    }

    public static class User implements Serializable {

        @SerializedName(value = "id")
        public long id;
        @SerializedName(value = "name")
        public String name;
        @SerializedName(value = "user_name")
        public String user_name;
        @SerializedName(value = "description")
        public String description;
        @SerializedName(value = "location")
        public String location;
        @SerializedName(value = "tweet_count")
        public int tweet_count;
        @SerializedName(value = "followers_count")
        public int followers_count;
        @SerializedName(value = "following_count")
        public int following_count;
        @SerializedName(value = "created_at")
        public Date created_at;
        @SerializedName(value = "avatar")
        public String avatar;
        @SerializedName(value = "header")
        public String header;
        @SerializedName(value = "verified")
        public boolean verified;
        @SerializedName(value = "locked")
        public boolean locked;

    }

}
