/*
 * Stores and loads refresh-worker rows in one of two SQLite tables, picked by the
 * CollectionTypeWorker passed to the context constructor. That constructor opens the writable
 * database and also assigns it to the static Sqlite.database; the no-arg constructor leaves
 * database null, so every query method on such an instance throws DBException. insert and upsert
 * write a row and store the two status lists as Gson JSON text. findLatestByUser and
 * loadRecentWorkers read rows newest-first by UPDATED_AT through fromCursor, and loadRecentWorkers
 * also attaches the UserFetch lists keyed by each worker's id. isWorkFinished checks the two
 * UserFetch types that match the worker type.
 */
package today.unfollow.android.api.refresh;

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
import java.util.Date;
import java.util.List;

import lombok.SneakyThrows;

import net.socialhub.twitter.web.entity.response.graphql.GraphUser;

import today.unfollow.android.entity.BaseUser;
import today.unfollow.android.helper.CollectionType;
import today.unfollow.android.helper.CollectionTypeWorker;
import today.unfollow.android.helper.Helper;
import today.unfollow.android.sqlite.DBException;
import today.unfollow.android.sqlite.Sqlite;
import today.unfollow.android.sqlite.entities.NextScheduleStatusWorker;
import today.unfollow.android.sqlite.entities.RateLimitStatusWorker;
import today.unfollow.android.sqlite.entities.UserFetch;

/**
 * Gson uses the SerializedName keys, while workFinished and tableName fall back to their field
 * names; transient fields are skipped by both Java serialization and Gson's default exclusion.
 */
public class RefreshWorker implements Serializable {
    
    @SerializedName("id")
    public long id = -1;

    @SerializedName("account_id")
    public String account_id;

    @SerializedName("created_at")
    public Date created_at = new Date();

    @SerializedName("updated_at")
    public Date updated_at;

    /**
     * Stored as 1 or 0 in WORK_FINISHED, and read back as true only for 1.
     */
    public boolean workFinished;

    @SerializedName("rate_limit_status_worker_list")
    public List<RateLimitStatusWorker> rate_limit_status_worker_list;

    @SerializedName("next_schedule_status_worked_list")
    public List<NextScheduleStatusWorker> next_schedule_status_worked_list;

    @SerializedName("collection_type")
    public CollectionTypeWorker collection_type_worker;

    /**
     * fromCursor uses this instance's context for date parsing, but the objects it returns keep a
     * null context.
     */
    transient public Context context;

    /**
     * This and the three lists below are filled only by loadRecentWorkers, which uses the pair
     * that matches collection_type_worker and leaves the other pair null.
     */
    public transient ArrayList followList;

    public transient ArrayList followingList;

    public transient ArrayList mutedList;

    public transient ArrayList blockedList;

    /**
     * Set only by the context constructor; it stays null for a type matched by neither switch case
     * and for instances built by fromCursor.
     */
    public String tableName;

    final public transient SQLiteDatabase database;

    /**
     * Row objects built by fromCursor, and objects Gson creates, come through here, so they cannot
     * query the database themselves.
     */
    public RefreshWorker() {
        database = null;
    }

    public RefreshWorker(Context context, CollectionTypeWorker collection_type_worker) {
        this.context = context;
        database = Sqlite.database = Sqlite.getInstance(context.getApplicationContext()).getWritableDatabase();
        this.collection_type_worker = collection_type_worker;

        switch (collection_type_worker) {
            case FOLLOW_FOLLOWING:
                tableName = "REFRESH_WORKER_FOLLOW_FOLLOWING";
                break;

            case MUTED_BLOCKED:
                tableName = "REFRESH_WORKER_MUTED_BLOCKED";
                break;
        }
    }

    /**
     * Reads the row the cursor already points at and never moves the cursor, so the caller must
     * position it first. A JSON column that fails to parse leaves its list null after printing the
     * error. The worker type is copied from this instance, not read from the row.
     */
    public final RefreshWorker fromCursor(Cursor cursor) {
        RefreshWorker fetchWorker = new RefreshWorker();
        fetchWorker.id = (cursor.getLong(cursor.getColumnIndexOrThrow("ID")));
        fetchWorker.account_id = (cursor.getString(cursor.getColumnIndexOrThrow("ACCOUNT_ID")));
        fetchWorker.workFinished = (cursor.getInt(cursor.getColumnIndexOrThrow("WORK_FINISHED")) == 1);

        List<RateLimitStatusWorker> rateLimitStatusWorkerList = null;
        String rateLimitStatusesStr = (cursor.getString(cursor.getColumnIndexOrThrow("RATE_LIMIT_STATUSES")));
        Gson gson = new Gson();
        try {
            // The subclass keeps the List element type, which List.class would lose to erasure.
            Type type = new RateLimitStatusListToken().getType();
            // A null column string makes Gson return null, so a row without stored statuses yields
            // a null list.
            rateLimitStatusWorkerList = gson.fromJson(rateLimitStatusesStr, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        fetchWorker.rate_limit_status_worker_list = rateLimitStatusWorkerList;


        List<NextScheduleStatusWorker> nextScheduleStatusWorkers = null;
        String nextScheduleStatusesStr = (cursor.getString(cursor.getColumnIndexOrThrow("NEXT_SCHEDULE_STATUSES")));
        Gson gson2 = new Gson();
        try {
            Type type = new NextScheduleStatusListToken().getType();
            nextScheduleStatusWorkers = gson2.fromJson(nextScheduleStatusesStr, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        fetchWorker.next_schedule_status_worked_list = nextScheduleStatusWorkers;

        fetchWorker.created_at = (Helper.parseDateTime(context, cursor.getString(cursor.getColumnIndexOrThrow("CREATED_AT"))));
        fetchWorker.updated_at = (Helper.parseDateTime(context, cursor.getString(cursor.getColumnIndexOrThrow("UPDATED_AT"))));
        fetchWorker.collection_type_worker = (collection_type_worker);

        return fetchWorker;
    }



    /**
     * A limit of "1" with UPDATED_AT DESC picks the most recently updated row. Null is returned
     * both when the account has no rows and when any exception is thrown while querying or
     * parsing.
     */
    public final RefreshWorker findLatestByUser(BaseUser user) throws DBException {
        if (database == null) {
            throw new DBException("db is null. Wrong initialization.");
        }

        String selection = "ACCOUNT_ID = ?";

        try {
            Cursor cursor = database.query(tableName, null, selection, new String[]{user.userId}, null, null, "UPDATED_AT DESC", "1");

            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            } else {
                cursor.moveToFirst();
                RefreshWorker recentWorked = fromCursor(cursor);
                cursor.close();
                return recentWorked;
            }
        } catch (Exception e) {
        }

        return null;
    }


    /**
     * SneakyThrows lets the checked DBException for a missing database escape without a throws
     * clause.
     */
    @SneakyThrows
    public final ArrayList loadRecentWorkers(BaseUser user) {

        if (database == null) {
            throw new DBException("db is null. Wrong initialization.");
        }

        String selection = "ACCOUNT_ID = ?";

        ArrayList collectionList = new ArrayList<>();
        try {
            // Fetches at most the 10 most recently updated rows for the account.
            Cursor cursor = database.query(tableName, null, selection, new String[]{user.userId},
                    null, null, "UPDATED_AT DESC", String.valueOf(10));

            if (cursor.getCount() == 0) {
                // With no rows the method returns null rather than an empty list, so callers must
                // check for null.
                collectionList = null;
                cursor.close();
            } else {

                ArrayList recentWorkers = new ArrayList<>();
                // A fresh cursor sits before the first row, so the first moveToNext lands on row 0
                // and every row is read.
                while (cursor.moveToNext()) {
                    RefreshWorker recentWorked = fromCursor(cursor);
                    recentWorkers.add(recentWorked);
                }
                cursor.close();
                collectionList = recentWorkers;
            }

            if (collectionList != null && !collectionList.isEmpty()) {

                for (Object object : collectionList) {
                    RefreshWorker fetchWorker = (RefreshWorker) object;

                    // The else branch handles MUTED_BLOCKED and any other type value.
                    if (collection_type_worker == CollectionTypeWorker.FOLLOW_FOLLOWING) {
                        fetchWorker.followList = new UserFetch(context, CollectionType.FOLLOW).listByFetchWorkId(fetchWorker.id);
                        fetchWorker.followingList = new UserFetch(context, CollectionType.FOLLOWING).listByFetchWorkId(fetchWorker.id);
                    } else {
                        fetchWorker.mutedList = new UserFetch(context, CollectionType.MUTED).listByFetchWorkId(fetchWorker.id);
                        fetchWorker.blockedList = new UserFetch(context, CollectionType.BLOCKED).listByFetchWorkId(fetchWorker.id);
                    }
                }
            }

        } catch (Exception exception) {
            // An exception thrown after collectionList was assigned still returns that list,
            // possibly with only some workers' user lists filled.
            exception.printStackTrace();
        }

        return collectionList;
    }


    /**
     * Returns different things by path: the new row id from insert, or the number of rows changed
     * by update. For example, id 7 with an existing row returns 1, while a stored id that has no
     * row is inserted as a new row and its new id is returned.
     */
    public final long upsert(RefreshWorker fetchWorker) throws DBException {
        if (database == null) {
            throw new DBException("db is null. Wrong initialization.");
        }

        if (fetchWorker.id == -1) {
            return insert(fetchWorker);
        } else {

            String query = "select count(*) from " + tableName + " where ID = '" + fetchWorker.id + "'";
            final Cursor cursor = database.rawQuery(query, null);
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            cursor.close();

            long workerId = -1;
            if (count > 0) {
                ContentValues values = new ContentValues();
                values.put("ACCOUNT_ID", fetchWorker.account_id);
                values.put("WORK_FINISHED", fetchWorker.workFinished ? 1 : 0);
                // CREATED_AT is not touched on update; a null list leaves its column unchanged,
                // while a failed toJson writes NULL.
                values.put("UPDATED_AT", Helper.formatDateTime(new Date()));

                List<RateLimitStatusWorker> rateLimitStatusWorkerList = fetchWorker.rate_limit_status_worker_list;
                if (rateLimitStatusWorkerList != null) {
                    Gson gson = new Gson();
                    String json = null;
                    try {
                        json = gson.toJson(rateLimitStatusWorkerList);
                    } catch (Exception e) {
                    }
                    values.put("RATE_LIMIT_STATUSES", json);
                }

                List<NextScheduleStatusWorker> nextScheduleStatusWorked = fetchWorker.next_schedule_status_worked_list;
                if (nextScheduleStatusWorked != null) {
                    Gson gson = new Gson();
                    String json = null;
                    try {
                        json = gson.toJson(nextScheduleStatusWorked);
                    } catch (Exception e) {
                    }
                    values.put("NEXT_SCHEDULE_STATUSES", json);
                }

                try {
                    workerId = database.update(tableName, values, "ID =  ?",
                            new String[]{String.valueOf(fetchWorker.id)});
                } catch (Exception E) {
                    // When the update throws, workerId stays -1, the same value an insert failure
                    // returns.
                    E.printStackTrace();
                }
            } else {
                workerId = insert(fetchWorker);
            }
            return workerId;
        }
    }

    /**
     * fetchWorker.id is ignored and never changed; SQLite assigns the id, which is returned, or -1
     * when insertOrThrow fails. CREATED_AT and UPDATED_AT are both set to the current time.
     */
    public final long insert(RefreshWorker fetchWorker) throws DBException {
        if (database == null) {
            throw new DBException("db is null. Wrong initialization.");
        }

        ContentValues values = new ContentValues();
        values.put("ACCOUNT_ID", fetchWorker.account_id);
        values.put("WORK_FINISHED", fetchWorker.workFinished ? 1 : 0);
        values.put("CREATED_AT", Helper.formatDateTime(new Date()));
        values.put("UPDATED_AT", Helper.formatDateTime(new Date()));

        List<RateLimitStatusWorker> rateLimitStatusWorkerList = fetchWorker.rate_limit_status_worker_list;
        if (rateLimitStatusWorkerList != null) {
            Gson gson = new Gson();
            String json = null;
            try {
                json = gson.toJson(rateLimitStatusWorkerList);
            } catch (Exception e) {
            }
            values.put("RATE_LIMIT_STATUSES", json);
        }

        List<NextScheduleStatusWorker> nextScheduleStatusWorked = fetchWorker.next_schedule_status_worked_list;
        if (nextScheduleStatusWorked != null) {
            Gson gson = new Gson();
            String json = null;
            try {
                json = gson.toJson(nextScheduleStatusWorked);
            } catch (Exception e) {
            }
            values.put("NEXT_SCHEDULE_STATUSES", json);
        }

        try {
            return database.insertOrThrow(tableName, null, values);
        } catch (Exception E) {
            E.printStackTrace();
        }

        return -1;
    }


    /**
     * Checks this instance's id, not any argument. It is true only when the latest UserFetch of
     * both matching types exists and is marked finished; a missing fetch, another type or a
     * DBException gives false.
     */
    public final boolean isWorkFinished(Context context, CollectionTypeWorker collectionTypeWorker) {
        try {
            if (collectionTypeWorker == CollectionTypeWorker.FOLLOW_FOLLOWING) {
                UserFetch followFetch = new UserFetch(context, CollectionType.FOLLOW).findLatestByFetchWorkId(id);
                UserFetch followingFetch = new UserFetch(context, CollectionType.FOLLOWING).findLatestByFetchWorkId(id);

                if (followFetch != null && followingFetch != null && followFetch.fetch_work_finished && followingFetch.fetch_work_finished) {
                    return true;
                } else {
                    return false;
                }
            } else if (collectionTypeWorker == CollectionTypeWorker.MUTED_BLOCKED) {
                UserFetch mutedFetch = new UserFetch(context, CollectionType.MUTED).findLatestByFetchWorkId(id);
                UserFetch blockedFetch = new UserFetch(context, CollectionType.BLOCKED).findLatestByFetchWorkId(id);
                if (mutedFetch != null && blockedFetch != null && mutedFetch.fetch_work_finished && blockedFetch.fetch_work_finished) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (DBException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Each TypeToken subclass keeps its generic List element type available to Gson at runtime.
     */
    static class GraphUserListToken extends TypeToken<List<GraphUser>> {
    }

    static class RateLimitStatusListToken extends TypeToken<List<RateLimitStatusWorker>> {
        public RateLimitStatusListToken() {
        }
    }

    static class NextScheduleStatusListToken extends TypeToken<List<NextScheduleStatusWorker>> {
        public NextScheduleStatusListToken() {
        }
    }

}
