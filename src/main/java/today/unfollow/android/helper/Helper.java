/*
 * Static utilities for screens: density conversion, reading and writing dates in the "yyyy-MM-dd
 * HH:mm:ss" pattern, compact counts, and dropping the current account. resetCurrentUser deletes
 * the current account's row, then picks the most recently updated remaining account. If one is
 * left, it becomes MainActivity.currentUser, its id and cookie string are stored in the
 * "UNFOLLOW_TODAY_PREF" preferences, and MainActivity is restarted. If none is left, the stored
 * user id is cleared and LoginWebviewActivity is started.
 */
package today.unfollow.android.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.DisplayMetrics;

import androidx.annotation.Nullable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import today.unfollow.android.MainActivity;
import today.unfollow.android.activity.LoginWebviewActivity;
import today.unfollow.android.entity.BaseUser;
import today.unfollow.android.sqlite.DBException;
import today.unfollow.android.sqlite.entities.User;

public class Helper {

    /**
     * Scales by densityDpi over the 160 dpi baseline; 8 dp at 480 dpi gives 8 × 3 = 24 px.
     */
    public static float dpToPx(float dp, Context context){
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Needs MainActivity.currentUser to be set, because its userId selects the row to delete;
     * throws DBException when the User helper has no database.
     */
    public static void resetCurrentUser(MainActivity mainActivity) throws DBException {
        SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("UNFOLLOW_TODAY_PREF", Context.MODE_PRIVATE);

        User userDB = new User(mainActivity);
        Intent intent;
        BaseUser userFounded = null;

        BaseUser currentUser = MainActivity.currentUser;
        SQLiteDatabase db = userDB.database;
        if (db == null) {
            throw new DBException("db is null. Wrong initialization.");
        }
        db.delete("USER_ACCOUNT", "USER_ID = ?", new String[]{String.valueOf(currentUser.userId)});

        try {
            // Ordering by UPDATED_AT descending with limit "1" returns the most recently updated
            // remaining account; any exception leaves userFounded null, which takes the login
            // path.
            userFounded = userDB.readFirst(db.query("USER_ACCOUNT", null, null, null, null, null, "UPDATED_AT DESC", "1"));
        } catch (Exception e) {
            // treated as no remaining account
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (userFounded == null) {
            editor.putString("PREF_GET_CURRENT_USER", null);
            // commit() writes synchronously, so the cleared id is on disk before this activity
            // finishes.
            editor.commit();

            intent = new Intent(mainActivity, LoginWebviewActivity.class);
            mainActivity.startActivity(intent);
            mainActivity.finish();
        } else {
            MainActivity.currentUser = userFounded;

            // The new account's cookie goes through the library's Helper.b, and the returned
            // string is stored as PREF_COOKIE_STORE beside the user id.
            String cookieStore = net.socialhub.twitter.web.utility.Helper.b(MainActivity.currentUser.cookie);
            editor.putString("PREF_GET_CURRENT_USER", userFounded.userId);
            editor.putString("PREF_COOKIE_STORE", cookieStore);
            editor.commit();

            intent = new Intent(mainActivity, MainActivity.class);
            // NEW_TASK with CLEAR_TASK replaces the whole task, so the MainActivity still showing
            // the removed account is not left on the back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mainActivity.startActivity(intent);
        }
    }

    @Nullable
    static public Date parseDateTime(Context context, String date) {
        if (date == null) {
            return null;
        }

        // Parses with the first locale in the device configuration; null input or text that does
        // not match the pattern returns null.
        Locale locale = context
                .getResources()
                .getConfiguration()
                .getLocales()
                .get(0);

        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);

        try {
            return format.parse(date);
        } catch (ParseException ignored) { return null; }
    }

    @Nullable
    static public String formatDateTime(Date date) {
        if (date == null) {
            return null;
        }

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return df.format(date);
    }

    /**
     * exp is the base-1000 order of count: 1500 gives exp 1 and 1500 / 1000 = 1.5, printed "1.5
     * k"; 2,500,000 gives exp 2 and "2.5 M". Values under 1000 are printed as plain integers.
     */
    public static String formatCount(long count) {
        if (count < 1000) {
            return String.valueOf(count);
        }

        int exp = (int) (Math.log(count) / Math.log(1000));
        Locale locale = null;
        try {
            locale = Locale.getDefault();
        } catch (Exception ignored) {};
        if (locale != null) {
            return String.format(locale, "%.1f %c", count / Math.pow(1000, exp), "kMGTPE".charAt(exp - 1));
        } else {
            return String.format(Locale.getDefault(), "%.1f %c", count / Math.pow(1000, exp), "kMGTPE".charAt(exp - 1));
        }
    }

    /**
     * Reformats a stored "yyyy-MM-dd HH:mm:ss" timestamp into the locale's short date style; text
     * that does not parse falls back to the part before its first space.
     */
    public static String formatDateShort(String dateStr) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        DateFormat formatter;
        Date date;
        try {
            date = df.parse(dateStr);
            formatter= SimpleDateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
            return formatter.format(date);
        } catch (ParseException pe) {
        }

        return dateStr.split(" ")[0];
    }
}
