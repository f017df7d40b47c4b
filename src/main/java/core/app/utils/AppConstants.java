package core.app.utils;

import android.content.Context;

import today.unfollow.android.sqlite.DBException;
import today.unfollow.android.sqlite.entities.User;

public class AppConstants {

    public static final String PREFS_NAME = "UNFOLLOW_TODAY_PREF";

    private final Context context;

    public AppConstants(Context context) {
        this.context = context;
    }

    /**
     * The check MainActivity makes when it opens: an account id is stored as the current user and
     * that account is in the database.
     */
    public boolean isConnected() {
        final String accountId = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString("PREF_GET_CURRENT_USER", null);
        if (accountId == null) {
            return false;
        }
        try {
            return new User(context).findByUserId(accountId) != null;
        } catch (DBException e) {
            e.printStackTrace();
            return false;
        }
    }
}
