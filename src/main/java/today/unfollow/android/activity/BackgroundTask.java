/*
 * Runs one of two background jobs, chosen by mode, using five untyped slots whose meaning depends
 * on that mode. Mode 0 is started from the web login page once its cookies hold a user id and
 * token. It fetches the account, stores it on the given BaseUser and on MainActivity.currentUser,
 * saves it to the database, and posts the outcome to the main thread through
 * WebviewResultRunnable. Any other mode passes its slots to Action.performAction. Callers must
 * pass objects of the types each branch casts to, or run() throws ClassCastException.
 */
package today.unfollow.android.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.Serializable;

import net.socialhub.http.HttpException;
import net.socialhub.twitter.web.TwitterWebClient;
import net.socialhub.twitter.web.entity.request.RestIdRequest;
import net.socialhub.twitter.web.entity.response.graphql.GraphRoot;
import net.socialhub.twitter.web.entity.response.graphql.GraphUser;
import net.socialhub.twitter.web.entity.response.graphql.GraphUserResult;

import today.unfollow.android.MainActivity;
import today.unfollow.android.api.Action;
import today.unfollow.android.entity.BaseUser;
import today.unfollow.android.helper.ActionType;
import today.unfollow.android.sqlite.DBException;
import today.unfollow.android.sqlite.entities.TwitterUser;
import today.unfollow.android.sqlite.entities.User;
import today.unfollow.x.databinding.ActivityLoginWebviewBinding;

public final class BackgroundTask implements Runnable {

    /**
     * Selects the branch in run(): 0 runs the account fetch, and every other value runs
     * Action.performAction.
     */
    public final int mode;
    /**
     * run() casts the slots by position. In mode 0 they hold the client, request, BaseUser,
     * Activity and binding; otherwise they hold the Context, action string, TwitterUser,
     * ActionType and callback.
     */
    public final Object primary;
    public final Object secondary;
    /**
     * Typed as Serializable, so whatever goes in this slot, such as the BaseUser in mode 0, must
     * implement it.
     */
    public final Serializable tertiary;
    public final Object quaternary;
    public final Object quinary;

    public BackgroundTask(Object primary, Object secondary, Serializable tertiary, Object quaternary, Object quinary, int mode) {
        this.mode = mode;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.quaternary = quaternary;
        this.quinary = quinary;
    }

    @Override
    public void run() {
        // Arrow cases do not fall through, so mode 0 never also runs the default branch.
        switch (mode) {
            case 0 -> {
                TwitterWebClient client = (TwitterWebClient) primary;
                RestIdRequest request = (RestIdRequest) secondary;
                BaseUser currentUser = (BaseUser) tertiary;
                Activity activity = (Activity) quaternary;
                ActivityLoginWebviewBinding binding = (ActivityLoginWebviewBinding) quinary;
                // Set once the account is stored
                boolean success = false;
                // An HttpException leaves success false, so the error path runs.
                try {
                    // The null checks below handle a missing result and a result with no user, and
                    // both lead to the error screen.
                    GraphUserResult result = ((GraphRoot) client.a().l(request).a).a().a();
                    if (result != null && result.a() != null) {
                        GraphUser account = result.a();
                        // The account is written to the task's BaseUser and, when one exists, to
                        // the app-wide MainActivity.currentUser before the save, so both hold it
                        // even if the database write then fails.
                        currentUser.account = account;
                        if (MainActivity.currentUser != null)
                            MainActivity.currentUser.account = account;
                        try {
                            User userTable = new User(activity);
                            userTable.saveAccount(currentUser);
                            // The flag is set only after the save succeeds. A DBException
                            // keeps it false, so the error screen shows.
                            success = true;
                        } catch (DBException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // No user came back: nothing is saved and the error screen shows.
                        success = false;
                    }
                } catch (HttpException e) {
                    e.printStackTrace();
                }
                // The outcome goes to the main looper because this runs on a background thread,
                // and WebviewResultRunnable changes views and starts an activity. It is posted
                // after the success path and after both caught failures.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new WebviewResultRunnable(binding, success, activity));
            }
            default -> {
                // Any mode other than 0 reads the slots as action arguments. A DBException from
                // the action is printed, not rethrown, so the thread ends normally.
                Context context = (Context) primary;
                String action = (String) secondary;
                TwitterUser twitterUser = (TwitterUser) tertiary;
                ActionType type = (ActionType) quaternary;
                Action.CallBack callback = (Action.CallBack) quinary;
                try {
                    Action.performAction(context, action, twitterUser, type, callback);
                } catch (DBException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
