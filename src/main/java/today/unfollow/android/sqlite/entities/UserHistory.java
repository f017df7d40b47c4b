/*
 * Records one row per user event, such as a follow or an unblock, in a table chosen by the history
 * type, and answers range questions over those rows. save inserts the account id, user id and
 * current time. The date-range methods widen the given dates to whole days, filter by account and
 * CREATED_AT, and map the rows through fromCursor and listFromCursor. getFirstCreatedAt and
 * getTimeRange look up the oldest and newest rows for an account. Only the Context constructor
 * opens the shared writable database.
 */
package today.unfollow.android.sqlite.entities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import today.unfollow.android.entity.BaseUser;
import today.unfollow.android.helper.CollectionType;
import today.unfollow.android.helper.Helper;
import today.unfollow.android.sqlite.DBException;
import today.unfollow.android.sqlite.Sqlite;

public class UserHistory implements Serializable {
    public final transient SQLiteDatabase database;

    @SerializedName("id")
    public String id;

    @SerializedName("account_id")
    public String account_id;

    @SerializedName("user_id")
    public String user_id;

    @SerializedName("created_at")
    public Date created_at;

    @SerializedName("historyType")
    public CollectionType history_type;

    public transient Context ctx;

    /**
     * Null for any type other than the eight HISTORY_ values in the switch.
     */
    public String table;

    public UserHistory(CollectionType historyType) {
        this.database = null;
        this.history_type = historyType;
    }

    /**
     * Reads the current cursor row without moving or closing the cursor; the copy keeps this
     * instance's history type but no database.
     */
    public final UserHistory fromCursor(Cursor cursor) {
        UserHistory userHistory = new UserHistory(this.history_type);
        userHistory.id = cursor.getString(cursor.getColumnIndexOrThrow("ID"));
        userHistory.account_id = cursor.getString(cursor.getColumnIndexOrThrow("ACCOUNT_ID"));
        userHistory.user_id = cursor.getString(cursor.getColumnIndexOrThrow("USER_ID"));

        String createdAtstr = cursor.getString(cursor.getColumnIndexOrThrow("CREATED_AT"));
        userHistory.created_at = Helper.parseDateTime(this.ctx, createdAtstr);

        return userHistory;
    }

    /**
     * Walks every row, starting from before the first, and closes the cursor itself. An empty
     * cursor gives null rather than an empty list.
     */
    public final ArrayList<UserHistory> listFromCursor(Cursor cursor) {
        if (cursor.getCount() == 0) {
            cursor.close();

            return null;
        }

        ArrayList<UserHistory> items = new ArrayList<>();

        while (cursor.moveToNext()) {
            items.add(fromCursor(cursor));
        }

        cursor.close();
        return items;
    }

    public UserHistory(Context ctx, CollectionType historyType) {
        this.ctx = ctx;
        // Assigns the static Sqlite.database field too.
        this.database = Sqlite.database = Sqlite.getInstance(ctx.getApplicationContext()).getWritableDatabase();

        this.history_type = historyType;
        switch (this.history_type) {
            case HISTORY_FOLLOWER:
                this.table = "FOLLOWER_HISTORY";
                break;
            case HISTORY_UNFOLLOWER:
                this.table = "UNFOLLOWER_HISTORY";
                break;
            case HISTORY_FOLLOWING:
                this.table = "FOLLOWING_HISTORY";
                break;
            case HISTORY_UNFOLLOWING:
                this.table = "UNFOLLOWING_HISTORY";
                break;
            case HISTORY_MUTED:
                this.table = "MUTED_HISTORY";
                break;
            case HISTORY_UNMUTED:
                this.table = "UNMUTED_HISTORY";
                break;
            case HISTORY_BLOCKED:
                this.table = "BLOCKED_HISTORY";
                break;
            case HISTORY_UNBLOCKED:
                this.table = "UNBLOCKED_HISTORY";
                break;
            default:
                break;
        }
    }

    public final ArrayList<UserHistory> findBetweenDates(BaseUser user, Date startDate, Date endDate) throws DBException {
        if (this.database == null) {
            throw new DBException("db is null. Wrong initialization.");
        }

        // Start is moved to 00:00:00 of its day and end to 23:59:59 of its day. So a start of
        // 14:20 on one day and an end of 09:00 two days later cover midnight of the first day
        // through 23:59:59 of the third. The comparisons are strict, so rows stamped exactly at
        // either bound are left out.
        Calendar calStart = Calendar.getInstance();
        calStart.setTime(startDate);
        calStart.set(Calendar.HOUR_OF_DAY, 0);
        calStart.set(Calendar.MINUTE, 0);
        calStart.set(Calendar.SECOND, 0);

        Calendar calEnd = Calendar.getInstance();
        calEnd.setTime(endDate);
        calEnd.set(Calendar.HOUR_OF_DAY, 23);
        calEnd.set(Calendar.MINUTE, 59);
        calEnd.set(Calendar.SECOND, 59);

        // The bounds are inlined as quoted text in Helper.formatDateTime's format, so whereArgs
        // binds only the account id.
        String where = "ACCOUNT_ID=? ";
        where += "AND CREATED_AT < '" + Helper.formatDateTime(calEnd.getTime()) + "' ";
        where += "AND CREATED_AT > '" + Helper.formatDateTime(calStart.getTime()) + "' ";
        String[] whereArgs = new String[]{String.valueOf(user.userId)};

        try {
            // Grouping by USER_ID returns each user at most once, however many events they have.
            // Which of their rows fills the other columns is left to SQLite.
            String groupBy = "USER_ID";
            try (Cursor cursor = this.database.query(this.table, null, where, whereArgs, groupBy, null, null, null)) {
                return listFromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public final ArrayList<UserHistory> findBetweenDatesSorted(BaseUser user, Date startDate, Date endDate, String sortBy) throws DBException {
        if (this.database == null) {
            throw new DBException("db is null. Wrong initialization.");
        }

        Calendar calStart = Calendar.getInstance();
        calStart.setTime(startDate);
        calStart.set(Calendar.HOUR_OF_DAY, 0);
        calStart.set(Calendar.MINUTE, 0);
        calStart.set(Calendar.SECOND, 0);

        Calendar calEnd = Calendar.getInstance();
        calEnd.setTime(endDate);
        calEnd.set(Calendar.HOUR_OF_DAY, 23);
        calEnd.set(Calendar.MINUTE, 59);
        calEnd.set(Calendar.SECOND, 59);

        // Any value other than ASC or DESC, in any case, becomes DESC, so only those two words
        // reach the ORDER BY. A null sortBy throws before any query runs.
        if (sortBy.compareToIgnoreCase("ASC") != 0 && sortBy.compareToIgnoreCase("DESC") != 0) {
            sortBy = "DESC";
        }

        String where = "ACCOUNT_ID=? ";
        where += "AND CREATED_AT < '" + Helper.formatDateTime(calEnd.getTime()) + "' ";
        where += "AND CREATED_AT > '" + Helper.formatDateTime(calStart.getTime()) + "' ";
        String[] whereArgs = new String[]{String.valueOf(user.userId)};
        // Adding 0 makes SQLite compare CREATED_AT as a number, converted from its leading numeric
        // text, instead of as text.
        String orderBy = "CREATED_AT + 0 " + sortBy;
        // The limit is applied after grouping, so the result holds at most 50 distinct users.
        String limit = String.valueOf(50);
        try {
            String groupBy = "USER_ID";
            try (Cursor cursor = this.database.query(this.table, null, where, whereArgs, groupBy, null, orderBy, limit)) {
                return listFromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public final int countBetweenDates(BaseUser user, Date startDate, Date endDate) throws DBException {
        if (this.database == null) {
            throw new DBException("db is null. Wrong initialization.");
        }

        Calendar calStart = Calendar.getInstance();
        calStart.setTime(startDate);
        calStart.set(Calendar.HOUR_OF_DAY, 0);
        calStart.set(Calendar.MINUTE, 0);
        calStart.set(Calendar.SECOND, 0);

        Calendar calEnd = Calendar.getInstance();
        calEnd.setTime(endDate);
        calEnd.set(Calendar.HOUR_OF_DAY, 23);
        calEnd.set(Calendar.MINUTE, 59);
        calEnd.set(Calendar.SECOND, 59);

        // Uses the same whole-day bounds as findBetweenDates but no grouping, so a user with three
        // events in the range counts three times.
        String where = "ACCOUNT_ID=? ";
        where += "AND CREATED_AT < '" + Helper.formatDateTime(calEnd.getTime()) + "' ";
        where += "AND CREATED_AT > '" + Helper.formatDateTime(calStart.getTime()) + "' ";

        // rawQuery binds the one placeholder in where to the account id; an exception here is not
        // caught and reaches the caller.
        String sql = "select count(*) from " + this.table + " where " + where;
        Cursor mcursor = this.database.rawQuery(sql, new String[]{String.valueOf(user.userId)});
        mcursor.moveToFirst();
        int count = mcursor.getInt(0);
        mcursor.close();

        return count;
    }

    public final Date getFirstCreatedAt(BaseUser user) {
        // Oldest row for the account by CREATED_AT; an account with no rows gives null.
        String sql = "select * from " + this.table +
                " where ACCOUNT_ID = ? " +
                " ORDER BY CREATED_AT ASC LIMIT 1";
        ArrayList<UserHistory> items;
        try (Cursor cursor = this.database.rawQuery(sql, new String[]{String.valueOf(user.userId)})) {
            if (cursor.getCount() == 0) {
                return null;
            }

            items = new ArrayList<>();

            // LIMIT 1 means the loop reads at most one row, so items.get(0) is the oldest event.
            while (cursor.moveToNext()) {
                items.add(fromCursor(cursor));
            }
        }

        return items == null ? null : items.get(0).created_at;
    }

    // Maps the earliest CREATED_AT to the latest one, in milliseconds; -1 where no row was found.
    public final HashMap<Long, Long> getTimeRange(String accountId) throws DBException {
        // Holds a single entry once it is filled.
        HashMap<Long, Long> timeRange = new HashMap<Long, Long>();

        if (this.database == null) {
            throw new DBException("db is null. Wrong initialization.");
        }

        UserHistory minCreatedHistoryItem = null;
        UserHistory maxCreatedHistoryItem = null;

        long minCreatedAtMilis = -1;
        long maxCreatedAtMilis = -1;

        try {
            String where = "ACCOUNT_ID = ?";
            String[] whereArgs = new String[]{accountId};
            String orderBy = "CREATED_AT DESC";
            String limit = "1";
            // Newest row first, so limit 1 yields the latest event.
            try (Cursor cursor = this.database.query(this.table, null, where, whereArgs, null, null, orderBy, limit)) {
                if (cursor.getCount() == 0) {
                    cursor.close();
                } else {
                    cursor.moveToFirst();
                    maxCreatedHistoryItem = fromCursor(cursor);
                    cursor.close();
                }
            }

            // The same filter in ascending order yields the earliest event.
            try (Cursor cursor = this.database.query(this.table, null, where, whereArgs, null, null, "CREATED_AT ASC", "1")) {
                if (cursor.getCount() == 0) {
                    cursor.close();
                } else {
                    cursor.moveToFirst();
                    minCreatedHistoryItem = fromCursor(cursor);
                    cursor.close();
                }
            }

            // Both values are set together after both queries finish, so an exception in either
            // query leaves both at -1.
            minCreatedAtMilis = minCreatedHistoryItem == null ? -1 : minCreatedHistoryItem.created_at.getTime();
            maxCreatedAtMilis = maxCreatedHistoryItem == null ? -1 : maxCreatedHistoryItem.created_at.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        timeRange.put(minCreatedAtMilis, maxCreatedAtMilis);

        return timeRange;
    }

    public final void save(final UserHistory userHistory) throws DBException {
        if (this.database == null) {
            throw new DBException("db is null. Wrong initialization.");
        }

        ContentValues cv = new ContentValues();
        cv.put("ACCOUNT_ID", userHistory.account_id);
        cv.put("USER_ID", userHistory.user_id);
        // CREATED_AT comes from the current time; userHistory.created_at is not written.
        cv.put("CREATED_AT", Helper.formatDateTime(new Date()));

        try {
            this.database.insertOrThrow(this.table, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
