/*
 * Stores and reads one JSON-encoded array of user ids per account, in a table chosen by the
 * collection type. The Context constructor opens the shared writable database and picks the table.
 * The one-argument constructor leaves database null, so such an instance only holds values and
 * every query method on it throws DBException. save writes the row, while findLatestByUser and
 * countUserIds read the newest row back through fromCursor, which decodes DATA into user_ids and
 * parses both timestamps with Helper.
 */
package today.unfollow.android.sqlite.entities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

import lombok.Getter;
import lombok.Setter;

import today.unfollow.android.entity.BaseUser;
import today.unfollow.android.helper.CollectionType;
import today.unfollow.android.helper.Helper;
import today.unfollow.android.sqlite.DBException;
import today.unfollow.android.sqlite.Sqlite;

public class UserCollection implements Serializable {
    /**
     * Null on instances built from a collection type alone, including every instance that
     * fromCursor returns.
     */
    public final transient SQLiteDatabase database;

    @SerializedName("id")
    public Long id;
    @Setter
    @SerializedName("account_id")
    public String account_id;
    @Getter
    @Setter
    @SerializedName("user_ids")
    public long[] user_ids;

    @SerializedName("created_at")
    public Date created_at;
    @SerializedName("updated_at")
    public Date updated_at;

    @SerializedName("collection_type")
    public CollectionType collection_type;

    public transient Context ctx;

    /**
     * Stays null for collection types the constructor's switch does not list, such as the HISTORY_
     * types.
     */
    public String table;

    public UserCollection(CollectionType collectionType) {
        this.database = null;
        this.collection_type = collectionType;
    }

    /**
     * Reads only the first row and closes the cursor on both paths, so a caller gets at most one
     * collection back, and an empty cursor yields null. The copy takes this instance's collection
     * type but not its database, table or context.
     */
    public final UserCollection fromCursor(Cursor cursor) {
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();

        UserCollection userCollection = new UserCollection(this.collection_type);
        userCollection.id = cursor.getLong(cursor.getColumnIndexOrThrow("ID"));
        userCollection.account_id = cursor.getString(cursor.getColumnIndexOrThrow("ACCOUNT_ID"));

        String data = cursor.getString(cursor.getColumnIndexOrThrow("DATA"));
        // Gson turns a JSON array such as [12,34] into long[]{12, 34}; a null DATA gives null
        // user_ids.
        userCollection.user_ids = new Gson().fromJson(data, long[].class);

        String createdAtstr = cursor.getString(cursor.getColumnIndexOrThrow("CREATED_AT"));
        userCollection.created_at = Helper.parseDateTime(this.ctx, createdAtstr);
        String updatedAtstr = cursor.getString(cursor.getColumnIndexOrThrow("UPDATED_AT"));
        userCollection.updated_at = Helper.parseDateTime(this.ctx, updatedAtstr);

        cursor.close();

        return userCollection;
    }

    public UserCollection(Context ctx, CollectionType collection_type) {
        this.ctx = ctx;
        // Also stores the database in the static Sqlite.database field, shared by every entity
        // built this way.
        this.database = Sqlite.database = Sqlite.getInstance(ctx.getApplicationContext()).getWritableDatabase();

        this.collection_type = collection_type;
        switch (this.collection_type) {
            case FOLLOW:
                this.table = "FOLLOWER";
                break;
            case FOLLOWING:
                this.table = "FOLLOWING";
                break;
            case MUTED:
                this.table = "MUTED";
                break;
            case WHITELIST:
                this.table = "WHITELIST";
                break;
            case BLOCKED:
                this.table = "BLOCKED";
                break;
            case FAN:
                this.table = "FAN";
                break;
            case NONFAN:
                this.table = "NONFAN";
                break;
            case MUTUAL:
                this.table = "MUTUAL";
                break;
            case INACTIVE:
                this.table = "INACTIVE";
                break;
            default:
                break;
        }
    }

    public final UserCollection findLatestByUser(BaseUser user) throws DBException {
        if (this.database == null) {
            throw new DBException("db is null. Wrong initialization.");
        }

        String where = "ACCOUNT_ID = ?";
        String[] whereArgs = new String[]{user.userId};
        String orderBy = "UPDATED_AT DESC";
        String limit = "1";
        // Grouping by ACCOUNT_ID with limit 1 yields a single row for the account. Any exception,
        // including one thrown inside fromCursor, ends in null.
        try (Cursor cursor = this.database.query(this.table, null, where, whereArgs, "ACCOUNT_ID", null, orderBy, limit)) {
            return fromCursor(cursor);
        } catch (Exception ignored) {
        }

        return null;
    }

    public final void save(final UserCollection userCollection) throws DBException {
        if (this.database == null) {
            throw new DBException("db is null. Wrong initialization.");
        }

        final String table = this.table;

        // Counting first keeps one row per account: existing rows are updated in place, otherwise
        // a new row is inserted. Exceptions from this count query are not caught and reach the
        // caller.
        String selectQuery = "select count(*) from " + table + " where ACCOUNT_ID = ?";
        Cursor mcursor = this.database.rawQuery(selectQuery, new String[]{String.valueOf(userCollection.account_id)});
        mcursor.moveToFirst();
        int count = mcursor.getInt(0);
        mcursor.close();

        if (count > 0) {
            ContentValues cv = new ContentValues();
            cv.put("DATA", new Gson().toJson(userCollection.user_ids));
            cv.put("UPDATED_AT", Helper.formatDateTime(new Date()));
            try {
                // Rewrites DATA and UPDATED_AT on every row of the account and leaves CREATED_AT
                // as first written; failures are printed, not thrown.
                this.database.update(table, cv, "ACCOUNT_ID =  ? ", new String[]{userCollection.account_id});
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ContentValues cv = new ContentValues();
            cv.put("ACCOUNT_ID", userCollection.account_id);
            cv.put("DATA", new Gson().toJson(userCollection.user_ids));
            // Both timestamps come from the current time, formatted by Helper.formatDateTime.
            cv.put("CREATED_AT", Helper.formatDateTime(new Date()));
            cv.put("UPDATED_AT", Helper.formatDateTime(new Date()));
            try {
                this.database.insertOrThrow(table, null, cv);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final int countUserIds(BaseUser user) throws DBException {
        if (this.database == null) {
            throw new DBException("db is null. Wrong initialization.");
        }

        String where = "ACCOUNT_ID = ?";
        String[] whereArgs = new String[]{user.userId};
        String orderBy = "UPDATED_AT DESC";
        String limit = "1";
        try (Cursor cursor = this.database.query(this.table, null, where, whereArgs, "ACCOUNT_ID", null, orderBy, limit)) {
            UserCollection userCollection = fromCursor(cursor);

            if (userCollection != null) {
                // Returns the size of the latest stored array. If there is no row, or the array is
                // null and reading its length throws, the exception is caught and 0 is returned.
                return userCollection.user_ids.length;
            }
        } catch (Exception ignored) {
        }

        return 0;
    }
}
