package androidx.constraintlayout.helper.widget;

import android.app.Activity;

import net.socialhub.twitter.web.utility.EndPoints;

/**
 * Modes 8 (LoginActivity) and 9 (LoginWebviewActivity): sets the X client's endpoints up off the
 * UI thread when a login screen opens.
 */
public final class a_2 implements Runnable {
    public final int mode;
    public final Activity activity;

    public a_2(int mode, Activity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        EndPoints.a(activity);
    }
}
