/*
 * Holds one action taken on a user, which Gson reads and writes through the @SerializedName keys,
 * and stores it as a row of the ACTION_HISTORY table. Only the Context constructor opens the
 * shared writable database and sets tableName. An instance built from just an ActionType has a
 * null database, so insertHistory and saveHistory throw DBException on it. saveHistory either
 * updates an existing row by ID or calls insertHistory, which copies the passed record's fields
 * into a new row.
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
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import today.unfollow.android.helper.ActionType;
import today.unfollow.android.helper.Helper;
import today.unfollow.android.sqlite.DBException;
import today.unfollow.android.sqlite.Sqlite;

public class ActionHistory implements Serializable {

    @SerializedName(value = "id")
    public long id;
    @SerializedName(value = "user_id")
    public String user_id;
    @Setter
    @SerializedName(value = "account_id")
    public String account_id;
    @Setter
    @SerializedName(value = "user")
    public TwitterUser.User user;
    @SerializedName(value = "action_type")
    public ActionType action_type;
    @SerializedName(value = "rate_limit_list")
    public List<RateLimitAction> rate_limit_list;
    @Getter
    @Setter
    @SerializedName(value = "action_done")
    public boolean action_done;
    @SerializedName(value = "created_at")
    public Date created_at;
    @SerializedName(value = "updated_at")
    public Date updated_at;

    /**
     * Transient, so Gson and Java serialization skip it; final, so the constructor chosen decides
     * for good whether this instance can write.
     */
    public final transient SQLiteDatabase database;

    public String tableName;

    public ActionHistory(ActionType action_type) {
        this.database = null;
        this.action_type = action_type;
    }

    public ActionHistory(Context context, ActionType action_type) {
        // The chained assignment also stores the writable database in the static Sqlite.database
        // field.
        database = Sqlite.database = Sqlite.getInstance(context.getApplicationContext()).getWritableDatabase();
        this.action_type = action_type;
        this.tableName = "ACTION_HISTORY";
    }

    /**
     * Writes the passed action, not this instance, into tableName and returns the new row id, or
     * -1 when the insert throws.
     */
    public final long insertHistory(ActionHistory action) throws DBException {

        if (database == null) {
            throw new DBException("db is null. Wrong initialization.");
        }

        ContentValues values = new ContentValues();
        values.put("ACCOUNT_ID", action.account_id);

        Gson gson = new Gson();
        String json = null;
        try {
            json = gson.toJson(action.user);
        } catch (Exception ignored) {

        }
        values.put("USER", json);
        // action.user has to be set, because USER_ID is taken from user.id; the record's own
        // user_id field is not written.
        values.put("USER_ID", action.user.id);
        values.put("ACTION_DONE", action.action_done);
        values.put("ACTION_TYPE", String.valueOf(action.action_type));
        // CREATED_AT is the time of insertion, not action.created_at.
        values.put("CREATED_AT", Helper.formatDateTime(new Date()));

        try {
            return database.insertOrThrow(tableName, null, values);
        } catch (Exception e) {
            e.printStackTrace();
            return -1L;
        }
    }

    public final void saveHistory(ActionHistory action) throws DBException {

        if (database == null) {
            throw new DBException("db is null. Wrong initialization.");
        }

        // A new ActionHistory holds the long default 0, not -1, so it takes the lookup branch
        // below and is inserted when no row has ID 0.
        if (action.id == -1) {
            insertHistory(action);
        } else {
            String selectQuery = "select count(*) from " + tableName + " where ID = '" + action.id + "'";
            Cursor mcursor = database.rawQuery(selectQuery, null);
            // count(*) returns exactly one row, so getInt(0) reads the number of matches.
            mcursor.moveToFirst();
            int count = mcursor.getInt(0);
            mcursor.close();

            if (count > 0) {
                ContentValues values = new ContentValues();

                // Only the done flag and UPDATED_AT change; the rest of the stored row is kept.
                values.put("ACTION_DONE", action.action_done);
                values.put("UPDATED_AT", Helper.formatDateTime(new Date()));

                try {
                    database.update(tableName, values, "ID = ?", new String[]{String.valueOf(action.id)});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                insertHistory(action);
            }
        }
    }

    /**
     * Subclassing TypeToken keeps the List<RateLimitAction> element type at runtime, which Gson
     * needs to build a typed list.
     */
    static class RateLimitListType extends TypeToken<List<RateLimitAction>> {
    }

}
