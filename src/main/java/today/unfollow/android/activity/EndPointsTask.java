package today.unfollow.android.activity;

import android.app.Activity;

import net.socialhub.twitter.web.utility.EndPoints;

/**
 * Modes 8 (LoginActivity) and 9 (LoginWebviewActivity): sets the X client's endpoints up off the
 * UI thread when a login screen opens.
 */
public final class EndPointsTask implements Runnable {
    public final int mode;
    public final Activity activity;

    public EndPointsTask(int mode, Activity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        EndPoints.a(activity);
    }
}
