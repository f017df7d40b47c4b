/*
 * Reads and writes the USER_ACCOUNT table, whose rows hold a user id, a cookie, an account object
 * stored as JSON, and created and updated timestamps. The constructor opens the shared writable
 * database. On the read path, a query is passed to readFirst or looped over in getAll, and
 * cursorToBaseUser maps each row to a new BaseUser. saveAccount inserts or updates by USER_ID. The
 * public query and save methods throw DBException when database is null, and findByUserIdSilently
 * throws it without declaring it.
 */
package today.unfollow.android.sqlite.entities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import net.socialhub.twitter.web.entity.response.graphql.GraphUser;
import net.socialhub.twitter.web.utility.Cookie;

import today.unfollow.android.entity.BaseUser;
import today.unfollow.android.helper.Helper;
import today.unfollow.android.sqlite.DBException;
import today.unfollow.android.sqlite.Sqlite;

public class User extends BaseUser implements Serializable {

    public final transient Context context;
    public final SQLiteDatabase database;

    public User(Context context) {
        this.context = context;
        // The chained assignment also stores the writable database in the static Sqlite.database
        // field.
        database = Sqlite.database = Sqlite.getInstance(context.getApplicationContext()).getWritableDatabase();
    }

    /**
     * Maps only the row the cursor points at; it neither moves nor closes the cursor, so callers
     * must position it first. Unreadable COOKIE or ACCOUNT JSON gives a null cookie or account.
     */
    public final BaseUser cursorToBaseUser(Cursor cursor) {
        BaseUser baseUser = new BaseUser();
        baseUser.id = cursor.getInt(cursor.getColumnIndexOrThrow("ID"));
        baseUser.userId = cursor.getString(cursor.getColumnIndexOrThrow("USER_ID"));
        String jsonCookie = cursor.getString(cursor.getColumnIndexOrThrow("COOKIE"));
        Gson gsonCookie = new Gson();
        Cookie cookie;
        try {
            // saveAccount writes COOKIE through the library's Helper.b, so that output has to be
            // JSON Gson can map to Cookie, or the cookie reads back as null.
            cookie = gsonCookie.fromJson(jsonCookie, Cookie.class);
        } catch (Exception e) {
            cookie = null;
        }
        baseUser.cookie = cookie;
        String jsonAccount = cursor.getString(cursor.getColumnIndexOrThrow("ACCOUNT"));
        Gson gsonAccount = new Gson();
        GraphUser graphUser;
        try {
            graphUser = gsonAccount.fromJson(jsonAccount, GraphUser.class);
        } catch (Exception e) {
            graphUser = null;
        }
        baseUser.account = graphUser;
        String createdAt = cursor.getString(cursor.getColumnIndexOrThrow("CREATED_AT"));
        baseUser.createdAt = Helper.parseDateTime(context, createdAt);
        String updatedAt = cursor.getString(cursor.getColumnIndexOrThrow("UPDATED_AT"));
        baseUser.updatedAt = Helper.parseDateTime(context, updatedAt);
        return baseUser;
    }

    /**
     * Reads only the first row, returns null for an empty cursor, and closes the cursor on both
     * paths.
     */
    public final BaseUser readFirst(Cursor cursor) {
        BaseUser baseUser;
        if (cursor.getCount() == 0) {
            cursor.close();
            baseUser = null;
        } else {
            cursor.moveToFirst();
            baseUser = cursorToBaseUser(cursor);
            cursor.close();
        }
        return baseUser;
    }

    /**
     * Returns an empty list when the table is empty or the query throws.
     */
    public final ArrayList<BaseUser> getAll() throws DBException {
        if (database == null) {
            throw new DBException("db is null. Wrong initialization.");
        }
        ArrayList<BaseUser> allUser = new ArrayList<>();
        // An exception after some rows were added returns those rows, not an empty list.
        try {
            Cursor c = database.query("USER_ACCOUNT", null, null, null, null, null, null, null);
            if (c.getCount() == 0) {
                c.close();
            } else {
                allUser = new ArrayList<>();
                while (c.moveToNext()) {
                    BaseUser baseUser = cursorToBaseUser(c);
                    allUser.add(baseUser);
                }
                c.close();
            }
        } catch (Exception ignored) {

        }
        return allUser;
    }

    /**
     * The limit of 1 caps the result at one row. No match or any query error gives null, and
     * DBException is thrown only for a null database.
     */
    public final BaseUser findByUserId(String userId) throws DBException {
        if (database == null) {
            throw new DBException("db is null. Wrong initialization.");
        }
        try {
            Cursor c = database.query("USER_ACCOUNT", null,
                    "USER_ID = ?", new String[]{String.valueOf(userId)}, null, null, null, "1");
            return readFirst(c);
        } catch (Exception e) {
            return null;
        }
    }

    // Same as findByUserId, but throws DBException without declaring it
    public final BaseUser findByUserIdSilently(String userId) {
        try {
            if (database == null) {
                throw new DBException("db is null. Wrong initialization.");
            }
            try {
                Cursor c = database.query("USER_ACCOUNT", null,
                        "USER_ID = ?", new String[]{String.valueOf(userId)}, null, null, null, "1");
                return readFirst(c);
            } catch (Exception e) {
                return null;
            }
        } catch (Throwable throwable) {
            // sneakyThrow rethrows the original throwable unchanged, so a DBException leaves this
            // method as it is. The throw keyword only lets the method compile, since sneakyThrow
            // never returns.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Upserts by USER_ID. On update, a null cookie or account leaves that stored column as it is,
     * while UPDATED_AT is always refreshed. On insert, a null cookie or account leaves the column
     * unset and both timestamps are set to now. Database errors are printed and not passed on.
     */
    public final void saveAccount(BaseUser baseUser) throws DBException {
        if (database == null) {
            throw new DBException("db is null. Wrong initialization.");
        }

        String selectQuery = "select count(*) from USER_ACCOUNT where USER_ID = ?";
        Cursor mcursor = database.rawQuery(selectQuery, new String[]{String.valueOf(baseUser.userId)});
        mcursor.moveToFirst();
        int count = mcursor.getInt(0);
        mcursor.close();

        if (count > 0) {
            ContentValues values = new ContentValues();
            if (baseUser.cookie != null) {
                // Fully qualified because the imported Helper is the app's own class.
                values.put("COOKIE", net.socialhub.twitter.web.utility.Helper.b(baseUser.cookie));
            }
            if (baseUser.account != null) {
                Gson gson = new Gson();
                String json = null;
                try {
                    json = gson.toJson(baseUser.account);
                } catch (Exception ignored) {

                }
                // If toJson throws, ACCOUNT is written as null, which clears the stored account
                // even though baseUser.account was set.
                values.put("ACCOUNT", json);
            }
            values.put("UPDATED_AT", Helper.formatDateTime(new Date()));
            try {
                database.update("USER_ACCOUNT", values,
                        "USER_ID =  ?",
                        new String[]{baseUser.userId});
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ContentValues values = new ContentValues();
            values.put("USER_ID", baseUser.userId);
            if (baseUser.cookie != null) {
                values.put("COOKIE", net.socialhub.twitter.web.utility.Helper.b(baseUser.cookie));
            }
            if (baseUser.account != null) {
                Gson gson = new Gson();
                String json = null;
                try {
                    json = gson.toJson(baseUser.account);
                } catch (Exception ignored) {

                }
                values.put("ACCOUNT", json);
            }
            values.put("CREATED_AT", Helper.formatDateTime(new Date()));
            values.put("UPDATED_AT", Helper.formatDateTime(new Date()));

            try {
                database.insertOrThrow("USER_ACCOUNT", null, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called with T inferred as RuntimeException, so the unchecked cast lets a checked throwable
     * pass without being wrapped or declared. The RuntimeException return type only lets callers
     * write throw sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
