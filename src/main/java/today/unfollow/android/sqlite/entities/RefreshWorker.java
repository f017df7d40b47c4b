/*
 * Tracks refresh runs for an account in one of two tables, chosen by the CollectionTypeWorker
 * passed to the constructor: follow/following runs or muted/blocked runs, each tagged with API
 * version V1 or V2. A context-built instance is the data-access object for its table, while rows
 * read back become detached RefreshWorker objects. Rate-limit state is kept as a JSON list in
 * RATE_LIMIT_STATUSES. getAllFor attaches the matching UserFetch lists to each loaded run, and
 * deleteStale removes runs not updated for three days together with their UserFetch rows.
 */
package today.unfollow.android.sqlite.entities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import database.DatabaseHelper;

import today.unfollow.android.helper.CollectionType;
import today.unfollow.android.helper.CollectionTypeWorker;
import today.unfollow.android.helper.DateHelper;
import today.unfollow.android.sqlite.DBException;

public class RefreshWorker implements Serializable {

    /**
     * Stays -1 until the run is read back from the table, and save treats -1 as never stored. save
     * does not write the new row id back into this field.
     */
    @SerializedName("id")
    public long id = -1;

    @SerializedName("account_id")
    public String accountId;

    @SerializedName("collection_type")
    public CollectionTypeWorker collectionType;

    @SerializedName("api_version")
    public ApiVersion apiVersion;

    @SerializedName("work_finished")
    public boolean workFinished = false;

    @SerializedName("rate_limit_status_worker_list")
    public List<RateLimitStatusWorker> rateLimitStatusWorkers;

    @SerializedName("created_at")
    public Date createdAt = new Date();

    @SerializedName("updated_at")
    public Date updatedAt;

    /**
     * These lists are not stored with the run itself. getAllFor fills the two that match the
     * collection type from the UserFetch tables; the others stay null.
     */
    public transient List<UserFetch> followFetches;
    public transient List<UserFetch> followingFetches;
    public transient List<UserFetch> mutedFetches;
    public transient List<UserFetch> blockedFetches;

    public static enum ApiVersion {
        @SerializedName(value = "V1")
        V1("V1"),
        @SerializedName(value = "V2")
        V2("V2");

        private final String value;

        ApiVersion(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private final transient SQLiteDatabase db;
    private transient Context context;
    /**
     * Set only by the context constructor. It is null on the no-arg path, which every database
     * method rejects first through the db check.
     */
    private String tableName;

    public RefreshWorker() {
        db = null;
    }

    /**
     * Each of the four listed types maps to a table and an API version; for example,
     * MUTED_BLOCKED_V2 selects REFRESH_WORKER_MUTED_BLOCKED with V2.
     */
    public RefreshWorker(Context context, CollectionTypeWorker collectionType) {
        this.context = context;
        DatabaseHelper dh = DatabaseHelper.create(context.getApplicationContext(), "unfollow_today_db", null, 1);
        db = dh.getWritableDatabase();
        this.collectionType = collectionType;
        switch (collectionType){
            case FOLLOW_FOLLOWING_V1:
            case FOLLOW_FOLLOWING_V2:
                tableName = "REFRESH_WORKER_FOLLOW_FOLLOWING";
                apiVersion = collectionType == CollectionTypeWorker.FOLLOW_FOLLOWING_V1 ? ApiVersion.V1 : ApiVersion.V2;
                break;
            case MUTED_BLOCKED_V1:
            case MUTED_BLOCKED_V2:
                tableName = "REFRESH_WORKER_MUTED_BLOCKED";
                apiVersion = collectionType == CollectionTypeWorker.MUTED_BLOCKED_V1 ? ApiVersion.V1 : ApiVersion.V2;
                break;
        }
    }

    /**
     * Rebuilds a detached run from the current row; collectionType, tableName and the fetch lists
     * are not restored. WORK_FINISHED counts as true only when it is 1. An API_VERSION text other
     * than V1 or V2 makes valueOf throw, and the calling query methods catch that.
     */
    private RefreshWorker fromCursor(Cursor cursor) {
        RefreshWorker refreshWorker = new RefreshWorker();
        refreshWorker.id = cursor.getLong(cursor.getColumnIndexOrThrow("ID"));
        refreshWorker.accountId = cursor.getString(cursor.getColumnIndexOrThrow("ACCOUNT_ID"));
        refreshWorker.workFinished = cursor.getInt(cursor.getColumnIndexOrThrow("WORK_FINISHED")) == 1;
        refreshWorker.rateLimitStatusWorkers = RefreshWorker.parseRateLimits(cursor.getString(cursor.getColumnIndexOrThrow("RATE_LIMIT_STATUSES")));
        refreshWorker.createdAt = DateHelper.parse(context, cursor.getString(cursor.getColumnIndexOrThrow("CREATED_AT")));
        refreshWorker.updatedAt = DateHelper.parse(context, cursor.getString(cursor.getColumnIndexOrThrow("UPDATED_AT")));
        refreshWorker.apiVersion = ApiVersion.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("API_VERSION")));
        return refreshWorker;
    }

    /**
     * Returns null, not an empty list, when no rows match; the cursor is closed either way.
     */
    private List<RefreshWorker> listFromCursor(Cursor cursor) {
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        List<RefreshWorker> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            RefreshWorker worker = fromCursor(cursor);
            list.add(worker);
        }
        cursor.close();
        return list;
    }

    private RefreshWorker singleFromCursor(Cursor cursor) {
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        RefreshWorker refreshWorker = this.fromCursor(cursor);
        cursor.close();
        return refreshWorker;
    }

    /**
     * API_VERSION comes from this instance's apiVersion, set by the constructor, not from the run
     * being saved. RATE_LIMIT_STATUSES is left out when the list is null. Returns the new row id,
     * or -1 if the insert fails.
     */
    private long insert(RefreshWorker refreshWorker) throws DBException {
        if (db == null) {
            throw new DBException("db is null. Wrong initialization.");
        }
        ContentValues values = new ContentValues();
        values.put("ACCOUNT_ID", refreshWorker.accountId);
        values.put("WORK_FINISHED", refreshWorker.workFinished ? 1 : 0);
        values.put("API_VERSION", apiVersion.getValue());
        values.put("CREATED_AT", DateHelper.format(new Date()));
        values.put("UPDATED_AT", DateHelper.format(new Date()));
        if (refreshWorker.rateLimitStatusWorkers != null) {
            values.put("RATE_LIMIT_STATUSES", RefreshWorker.toJson(refreshWorker.rateLimitStatusWorkers));
        }

        try {
            return db.insertOrThrow(tableName, null, values);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Sorts in place, newest first. The comparator compares rw2 against rw1, so runs updated at
     * times 200 and 100 end up in the order 200, 100. Every element needs a non-null updatedAt.
     */
    public static void sortByUpdatedAt(List<RefreshWorker> refreshWorkers) {
        Collections.sort(refreshWorkers, (rw1, rw2) -> {
            return RefreshWorker.compareByUpdatedAt(rw1, rw2);
        });
    }

    private static int compareByUpdatedAt(RefreshWorker rw1, RefreshWorker rw2) {
        return Long.compare(rw2.updatedAt.getTime(), rw1.updatedAt.getTime());
    }

    public static String toJson(List<RateLimitStatusWorker> current) {
        Gson gson = new Gson();
        String currentJson;
        try {
            currentJson = gson.toJson(current);
        } catch (Exception ex) {
            return null;
        }
        return currentJson;
    }

    /**
     * Uses a TypeToken so Gson builds a List of RateLimitStatusWorker rather than generic maps.
     * Returns null for JSON that cannot be parsed.
     */
    public static List<RateLimitStatusWorker> parseRateLimits(String jsonString) {
        Gson gson = new Gson();
        Type listType = new TypeToken<List<RateLimitStatusWorker>>() {
        }.getType();
        List<RateLimitStatusWorker> rateLimitStatusWorkers;
        try {
            rateLimitStatusWorkers = gson.fromJson(jsonString, listType);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return rateLimitStatusWorkers;
    }

    /**
     * Matches by row id and returns the number of rows changed, or -1 on error. CREATED_AT and
     * API_VERSION keep their stored values, and a null rate-limit list leaves the stored JSON in
     * place.
     */
    private long update(RefreshWorker refreshWorker) throws DBException {
        if (db == null) {
            throw new DBException("db is null. Wrong initialization.");
        }
        ContentValues values = new ContentValues();
        values.put("ACCOUNT_ID", refreshWorker.accountId);
        values.put("WORK_FINISHED", refreshWorker.workFinished ? 1 : 0);
        values.put("UPDATED_AT", DateHelper.format(new Date()));
        if (refreshWorker.rateLimitStatusWorkers != null) {
            values.put("RATE_LIMIT_STATUSES", RefreshWorker.toJson(refreshWorker.rateLimitStatusWorkers));
        }
        int result = 0;
        try {
            result = db.update(tableName, values, "ID =  ?", new String[]{String.valueOf(refreshWorker.id)});
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return result;
    }

    /**
     * A run with id -1 is always inserted. A run with an id is updated if that row still exists in
     * this table; otherwise it is inserted as a new row with a fresh id.
     */
    public long save(RefreshWorker refreshWorker) throws DBException {
        if (db == null) {
            throw new DBException("db is null. Wrong initialization.");
        }
        return refreshWorker.id == -1 ? insert(refreshWorker) : exists(refreshWorker) ? update(refreshWorker) : insert(refreshWorker);
    }

    /**
     * The cutoff is three days before now, compared as text against UPDATED_AT, so the check holds
     * only if DateHelper.format yields strings that sort by time. For each stale run, its two
     * UserFetch sets are deleted before the run row. Any failure stops the loop and is only
     * logged.
     */
    public void deleteStale() throws DBException {
        if (db == null) {
            throw new DBException("db is null. Wrong initialization.");
        }
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.add(Calendar.DATE, -3);
        Date stale3DaysDate = c.getTime();
        String stale3DaysString = DateHelper.format(stale3DaysDate);
        String selection = "UPDATED_AT <  ?";
        try {
            Cursor cursor = db.query(tableName, null, selection, new String[]{stale3DaysString}, null, null, null, null);
            List<RefreshWorker> refreshWorkers = listFromCursor(cursor);
            if (refreshWorkers != null && refreshWorkers.size() > 0) {
                for (RefreshWorker worker : refreshWorkers) {
                    if(collectionType == CollectionTypeWorker.FOLLOW_FOLLOWING_V1 || collectionType == CollectionTypeWorker.FOLLOW_FOLLOWING_V2) {
                        new UserFetch(context, CollectionType.FOLLOW).deleteForRefresh(worker.id);
                        new UserFetch(context, CollectionType.FOLLOWING).deleteForRefresh(worker.id);
                    } else {
                        new UserFetch(context, CollectionType.MUTED).deleteForRefresh(worker.id);
                        new UserFetch(context, CollectionType.BLOCKED).deleteForRefresh(worker.id);
                    }
                    // A new instance with the same collection type targets the same table as this
                    // one.
                    new RefreshWorker(context, collectionType).delete(worker);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int delete(RefreshWorker refreshWorker) throws DBException {
        if (db == null) {
            throw new DBException("db is null. Wrong initialization.");
        }
        return db.delete(tableName, "ID = '" + refreshWorker.id + "'", null);
    }

    public boolean exists(RefreshWorker refreshWorker) throws DBException {
        if (db == null) {
            throw new DBException("db is null. Wrong initialization.");
        }
        // Counts rows in this instance's table whose ID equals the run's id. The id is a long, so
        // it enters the query text as digits only.
        final String countQuery = "select count(*) from " + tableName + " where ID = '" + refreshWorker.id + "'";
        Cursor cursor = db.rawQuery(countQuery, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count > 0;
    }

    /**
     * Returns up to limit runs for the account and this instance's API version, newest first, each
     * with its UserFetch lists loaded. The result is null when no rows match and an empty list
     * after a query error. After an error while loading fetches, it is the list with fetches only
     * partly attached.
     */
    public List<RefreshWorker> getAllFor(Account currentAccount, int limit) throws DBException {
        if (db == null) {
            throw new DBException("db is null. Wrong initialization.");
        }
        List<RefreshWorker> refreshWorkers = new ArrayList<>();

        try {
            String selection = "ACCOUNT_ID = ? AND API_VERSION = ?";
            String[] selectionArgs = new String[]{currentAccount.accountId, apiVersion.getValue()};
            String sorting =  "UPDATED_AT DESC";
            String limitt = String.valueOf(limit);
            Cursor cursor = db.query(tableName, null, selection, selectionArgs, null, null, sorting, limitt);
            refreshWorkers = listFromCursor(cursor);
            if(refreshWorkers != null && refreshWorkers.size() > 0) {
                for(RefreshWorker worker: refreshWorkers) {
                    if(collectionType == CollectionTypeWorker.FOLLOW_FOLLOWING_V1 || collectionType == CollectionTypeWorker.FOLLOW_FOLLOWING_V2) {
                        worker.followFetches = new UserFetch(context, CollectionType.FOLLOW).load(worker.id);
                        worker.followingFetches = new UserFetch(context, CollectionType.FOLLOWING).load(worker.id);
                    } else {
                        worker.mutedFetches = new UserFetch(context, CollectionType.MUTED).load(worker.id);
                        worker.blockedFetches = new UserFetch(context, CollectionType.BLOCKED).load(worker.id);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return refreshWorkers;
    }

    /**
     * Unlike getAllFor, this filters by account only, so the newest run of either API version is
     * returned. The result is null when none exists or the query fails, and no UserFetch lists are
     * attached.
     */
    public RefreshWorker getLatestFor(Account currentAccount) throws DBException {
        if (db == null) {
            throw new DBException("db is null. Wrong initialization.");
        }
        try {
            String selection = "ACCOUNT_ID = ?";
            String sorting =  "UPDATED_AT DESC";
            String limit = "1";
            Cursor cursor = db.query(tableName, null, selection, new String[]{String.valueOf(currentAccount.accountId)}, null, null, sorting, limit);
            return singleFromCursor(cursor);
        } catch (Exception e) {
            return null;
        }
    }
}
