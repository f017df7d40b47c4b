/*
 * Logs each page of a paged fetch as its own row, keyed by fetch work id. Each row holds that
 * page's user ids as JSON, plus the previous and next tokens and the result count. The Context
 * constructor opens the shared writable database and maps four collection types to their fetch
 * tables. save appends a row stamped with the current time, and the list and find methods read
 * rows back through fromCursor. Instances built from a collection type alone have no database, so
 * every query method and save throw DBException on them.
 */
package today.unfollow.android.sqlite.entities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import today.unfollow.android.helper.CollectionType;
import today.unfollow.android.helper.Helper;
import today.unfollow.android.sqlite.DBException;
import today.unfollow.android.sqlite.Sqlite;

public class UserFetch implements Serializable {
    /**
     * Null unless the Context constructor was used.
     */
    public final transient SQLiteDatabase database;

    @SerializedName("id")
    public long id;

    @SerializedName("fetch_work_id")
    public long fetch_work_id;

    @SerializedName("account_id")
    public String account_id;

    @SerializedName("next_token")
    public String next_token;

    @SerializedName("previous_token")
    public String previous_token;

    @SerializedName("result_count")
    public int result_count;

    /**
     * Stored as 1 or 0 and read back as true only for 1.
     */
    @SerializedName("fetch_work_finished")
    public boolean fetch_work_finished = false;

    @SerializedName("users")
    public long[] user_ids;

    @SerializedName("created_at")
    public Date created_at;

    @SerializedName("collection_type")
    public CollectionType collection_type;

    public transient Context ctx;

    /**
     * Null for any type other than FOLLOW, FOLLOWING, MUTED and BLOCKED.
     */
    public String table;

    public UserFetch(CollectionType collectionType) {
        this.database = null;
        this.collection_type = collectionType;
    }

    /**
     * Maps the row the cursor currently points at and neither moves nor closes it, so the caller
     * positions and owns the cursor. The result carries this instance's collection type but no
     * database, table or context.
     */
    public final UserFetch fromCursor(Cursor cursor) {
        UserFetch userFetch = new UserFetch(this.collection_type);
        userFetch.id = cursor.getLong(cursor.getColumnIndexOrThrow("ID"));
        userFetch.account_id = cursor.getString(cursor.getColumnIndexOrThrow("ACCOUNT_ID"));
        userFetch.fetch_work_id = cursor.getInt(cursor.getColumnIndexOrThrow("FETCH_WORK_ID"));
        userFetch.fetch_work_finished = cursor.getInt(cursor.getColumnIndexOrThrow("FETCH_WORK_FINISHED")) == 1;

        String data = cursor.getString(cursor.getColumnIndexOrThrow("DATA"));
        userFetch.user_ids = new Gson().fromJson(data, long[].class);

        userFetch.previous_token = cursor.getString(cursor.getColumnIndexOrThrow("PREVIOUS_TOKEN"));
        userFetch.next_token = cursor.getString(cursor.getColumnIndexOrThrow("NEXT_TOKEN"));
        userFetch.result_count = cursor.getInt(cursor.getColumnIndexOrThrow("RESULT_COUNT"));

        String createdAtstr = cursor.getString(cursor.getColumnIndexOrThrow("CREATED_AT"));
        userFetch.created_at = Helper.parseDateTime(this.ctx, createdAtstr);

        return userFetch;
    }

    public UserFetch(Context ctx, CollectionType collectionType) {
        this.ctx = ctx;
        this.database = Sqlite.database = Sqlite.getInstance(ctx.getApplicationContext()).getWritableDatabase();

        this.collection_type = collectionType;
        switch (collectionType) {
            case FOLLOW:
                this.table = "FOLLOWERS_FETCH";
                break;
            case FOLLOWING:
                this.table = "FOLLOWING_FETCH";
                break;
            case MUTED:
                this.table = "MUTED_FETCH";
                break;
            case BLOCKED:
                this.table = "BLOCKED_FETCH";
                break;
            default:
                break;
        }
    }

    public final ArrayList<UserFetch> listByFetchWorkId(long fetchWorkId) throws DBException {
        if (this.database == null) {
            throw new DBException("db is null. Wrong initialization.");
        }

        String where = "FETCH_WORK_ID = ?";
        String[] whereArgs = new String[]{String.valueOf(fetchWorkId)};
        // No order is requested, so rows come back in whatever order SQLite returns them.
        try (Cursor cursor = this.database.query(this.table, null, where, whereArgs, null, null, null, null)) {
            // An empty result gives null rather than an empty list, as does any exception.
            if (cursor.getCount() == 0) {
                return null;
            }

            ArrayList<UserFetch> items = new ArrayList<>();

            // The cursor starts before the first row, so moveToNext visits every row exactly once.
            while (cursor.moveToNext()) {
                items.add(fromCursor(cursor));
            }

            return items;
        } catch (Exception ignored) {
        }

        return null;
    }

    public final UserFetch findLatestByFetchWorkId(long fetchWorkId) throws DBException {
        if (this.database == null) {
            throw new DBException("db is null. Wrong initialization.");
        }

        String where = "FETCH_WORK_ID = ?";
        String[] whereArgs = new String[]{String.valueOf(fetchWorkId)};
        // Newest row first, so limit 1 picks the latest page saved for this work id.
        String orderBy = "CREATED_AT DESC";
        String limit = "1";
        try (Cursor cursor = this.database.query(this.table, null, where, whereArgs, null, null, orderBy, limit)) {
            if (cursor.getCount() == 0) {
                return null;
            }

            cursor.moveToFirst();

            return fromCursor(cursor);
        } catch (Exception ignored) {
        }

        return null;
    }

    public final UserFetch findLatestWithDataByFetchWorkId(long fetchWorkId) throws DBException {
        if (this.database == null) {
            throw new DBException("db is null. Wrong initialization.");
        }

        // Same as findLatestByFetchWorkId, but skips rows whose DATA column is SQL NULL.
        String where = "FETCH_WORK_ID = ? AND DATA IS NOT NULL";
        String[] whereArgs = new String[]{String.valueOf(fetchWorkId)};
        String orderBy = "CREATED_AT DESC";
        String limit = "1";
        try (Cursor cursor = this.database.query(this.table, null, where, whereArgs, null, null, orderBy, limit)) {
            if (cursor.getCount() == 0) {
                return null;
            }

            cursor.moveToFirst();

            return fromCursor(cursor);
        } catch (Exception ignored) {
        }

        return null;
    }

    /**
     * Always inserts a new row, so earlier pages of the same work id are kept for the list and
     * find methods to read back.
     */
    public final void save(final UserFetch userFetch) throws DBException {
        if (this.database == null) {
            throw new DBException("db is null. Wrong initialization.");
        }

        ContentValues cv = new ContentValues();
        cv.put("ACCOUNT_ID", userFetch.account_id);
        cv.put("FETCH_WORK_ID", userFetch.fetch_work_id);
        cv.put("FETCH_WORK_FINISHED", userFetch.fetch_work_finished ? 1 : 0);
        cv.put("DATA", new Gson().toJson(userFetch.user_ids));
        cv.put("PREVIOUS_TOKEN", userFetch.previous_token);
        cv.put("NEXT_TOKEN", userFetch.next_token);
        cv.put("RESULT_COUNT", userFetch.result_count);
        // CREATED_AT is set here from the current time; userFetch.created_at is not used.
        cv.put("CREATED_AT", Helper.formatDateTime(new Date()));

        try {
            this.database.insertOrThrow(this.table, null, cv);
        } catch (Exception e) {
            // Insert failures are printed and swallowed, so the caller gets no signal that the row
            // was not written.
            e.printStackTrace();
        }
    }
}
