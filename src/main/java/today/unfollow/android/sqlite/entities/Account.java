/*
 * Persists signed-in accounts in the USER_ACCOUNTS table of the app's SQLite database, one row per
 * ACCOUNT_ID, with the user profile stored as a Gson JSON string. An instance built with a Context
 * opens the writable database and acts as the data-access object. Rows read back become Account
 * objects made by the no-arg constructor, which carry no database. save chooses between update and
 * insert by calling exists, so ACCOUNT_ID is the key that every lookup, update and delete matches
 * on.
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
import java.util.List;

import database.DatabaseHelper;

import today.unfollow.android.helper.DateHelper;
import today.unfollow.android.sqlite.DBException;

import twitter4j.User2;

public class Account implements Serializable {

    @SerializedName("id")
    public String id;

    @SerializedName("account_id")
    public String accountId;

    @SerializedName("access_token")
    public String accessToken;

    @SerializedName("token_secret")
    public String tokenSecret;

    @SerializedName("account")
    public User2 account;

    @SerializedName("created_at")
    public Date createdAt;

    @SerializedName("updated_at")
    public Date updatedAt;

    /**
     * Null for instances made by the no-arg constructor, including every Account returned from a
     * query. Each database method checks it first and throws DBException when it is null.
     */
    private final transient SQLiteDatabase db;
    private transient Context context;

    public Account() {
        db = null;
    }

    public Account(Context context) {
        this.context = context;
        DatabaseHelper dh = DatabaseHelper.create(context.getApplicationContext(), "unfollow_today_db", null, 1);
        db = dh.getWritableDatabase();
    }

    /**
     * Builds a detached Account from the cursor's current row. Dates are parsed with this
     * instance's context, because the new object has none. A profile column that is not valid JSON
     * leaves account null instead of failing.
     */
    private Account fromCursor(Cursor cursor) {
        Account account = new Account();
        account.id = cursor.getString(cursor.getColumnIndexOrThrow("ID"));
        account.accountId = cursor.getString(cursor.getColumnIndexOrThrow("ACCOUNT_ID"));
        account.accessToken = cursor.getString(cursor.getColumnIndexOrThrow("ACCESS_TOKEN"));
        account.tokenSecret = cursor.getString(cursor.getColumnIndexOrThrow("TOKEN_SECRET"));
        account.account = Account.parseUser(cursor.getString(cursor.getColumnIndexOrThrow("ACCOUNT")));
        account.createdAt = DateHelper.parse(context, cursor.getString(cursor.getColumnIndexOrThrow("CREATED_AT")));
        account.updatedAt = DateHelper.parse(context, cursor.getString(cursor.getColumnIndexOrThrow("UPDATED_AT")));
        return account;
    }

    /**
     * Returns null, not an empty list, when the query found nothing; otherwise it walks every row
     * from the start. The cursor is closed on both paths.
     */
    private List<Account> listFromCursor(Cursor cursor) {
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        List<Account> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            Account account = fromCursor(cursor);
            list.add(account);
        }
        cursor.close();
        return list;
    }

    private Account singleFromCursor(Cursor cursor) {
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        cursor.moveToFirst();
        Account account = this.fromCursor(cursor);
        cursor.close();
        return account;
    }

    /**
     * Returns the new row id, or -1 when the insert fails, and sets both timestamps to now. Tokens
     * are written only as a pair, so an account with just one of them stores neither.
     */
    private long insert(Account account) throws DBException {
        if (db == null) {
            throw new DBException("db is null. Wrong initialization.");
        }
        ContentValues values = new ContentValues();
        values.put("ACCOUNT_ID", account.accountId);
        if(account.accessToken != null && account.tokenSecret!= null) {
            values.put("ACCESS_TOKEN", account.accessToken);
            values.put("TOKEN_SECRET", account.tokenSecret);
        }
        values.put("ACCOUNT", Account.toJson(account.account));
        values.put("CREATED_AT", DateHelper.format(new Date()));
        values.put("UPDATED_AT", DateHelper.format(new Date()));

        try {
            return db.insertOrThrow("USER_ACCOUNTS", null, values);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns null instead of throwing when the JSON cannot be parsed into a User2; a null string
     * also yields null.
     */
    public static User2 parseUser(String jsonString) {
        Gson gson = new Gson();
        User2 user;
        try {
            user = gson.fromJson(jsonString, User2.class);
        } catch (Exception e) {
            return null;
        }
        return user;
    }

    /**
     * Matches by ACCOUNT_ID and returns the number of rows changed (0 when none match), or -1 on
     * error. Only UPDATED_AT is always written. Tokens and profile keep their stored values when
     * they are absent here, and CREATED_AT is never touched.
     */
    private long update(Account account) throws DBException {
        if (db == null) {
            throw new DBException("db is null. Wrong initialization.");
        }
        ContentValues values = new ContentValues();
        if(account.accessToken != null && account.tokenSecret!= null) {
            values.put("ACCESS_TOKEN", account.accessToken);
            values.put("TOKEN_SECRET", account.tokenSecret);
        }
        if(account.account != null) {
            values.put("ACCOUNT", Account.toJson(account.account));
        }
        values.put("UPDATED_AT", DateHelper.format(new Date()));
        int result = 0;
        try {
            result = db.update("USER_ACCOUNTS", values, "ACCOUNT_ID =  ?", new String[]{account.accountId});
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return result;
    }

    public static String toJson(User2 current) {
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
     * Counts rows whose ACCOUNT_ID equals the given one. String.valueOf binds a null accountId as
     * the text null rather than failing.
     */
    public boolean exists(Account account) throws DBException {
        if (db == null) {
            throw new DBException("db is null. Wrong initialization.");
        }
        String countQuery = "select count(*) from USER_ACCOUNTS where ACCOUNT_ID = ?";
        Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(account.accountId)});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count > 0;
    }

    /**
     * Any query or parsing error is swallowed and returned as null, the same result as an empty
     * table, so callers cannot tell the two apart.
     */
    public List<Account> getAll() throws DBException {
        if (db == null) {
            throw new DBException("db is null. Wrong initialization.");
        }
        try {
            Cursor cursor = db.query("USER_ACCOUNTS", null, null, null, null, null, null, null);
            return listFromCursor(cursor);

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Picks the account whose row was saved most recently, since both insert and update stamp
     * UPDATED_AT with the current time.
     */
    public Account getLatest() throws  DBException {
        if (db == null) {
            throw new DBException("db is null. Wrong initialization.");
        }
        try {
            String sorting =  "UPDATED_AT DESC";
            String limit = "1";
            Cursor cursor = db.query("USER_ACCOUNTS", null, null, null, null, null, sorting, limit);
            return singleFromCursor(cursor);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public Account getByAccountId(String accountId) throws  DBException {
        if (db == null) {
            throw new DBException("db is null. Wrong initialization.");
        }
        try {
            String selection = "ACCOUNT_ID = ?";
            String limit = "1";
            Cursor cursor = db.query("USER_ACCOUNTS", null, selection, new String[]{String.valueOf(accountId)}, null, null, null, limit);
            return singleFromCursor(cursor);

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Works as update-or-insert keyed on ACCOUNT_ID. The result means different things: a row id
     * after insert, a changed-row count after update, and -1 when either fails.
     */
    public long save(Account account) throws DBException {
        if (db == null) {
            throw new DBException("db is null. Wrong initialization.");
        }
        return exists(account) ? update(account) : insert(account);
    }

    /**
     * Returns how many rows were removed, which is 0 when no row has that ACCOUNT_ID.
     */
    public int delete(Account account) throws DBException {
        if (db == null) {
            throw new DBException("db is null. Wrong initialization.");
        }
        return db.delete("USER_ACCOUNTS", "ACCOUNT_ID = ?", new String[]{String.valueOf(account.accountId)});
    }
}
