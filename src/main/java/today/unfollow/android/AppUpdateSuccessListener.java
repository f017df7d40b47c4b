package today.unfollow.android;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateOptions;

/**
 * Handles the update-info result by starting an update flow hosted by the activity. At most one
 * flow is requested per result.
 */
public final class AppUpdateSuccessListener implements OnSuccessListener {
    public final MainActivity activity;
    public final AppUpdateManager appUpdateManager;

    public AppUpdateSuccessListener(MainActivity activity, AppUpdateManager appUpdateManager) {
        this.activity = activity;
        this.appUpdateManager = appUpdateManager;
    }

    @Override
    public final void onSuccess(Object obj) {
        AppUpdateInfo appUpdateInfo = (AppUpdateInfo) obj;
        boolean adFree = MainActivity.adFreeActive;
        MainActivity mainActivity = this.activity;
        // getClass() throws NullPointerException here if the activity is null, before any update
        // call is made.
        mainActivity.getClass();
        int availability = appUpdateInfo.a;
        AppUpdateManager appUpdateManager = this.appUpdateManager;
        // Try an immediate update (type 1) first, then a flexible one (type 0)
        if (availability == 2 && appUpdateInfo.a(AppUpdateOptions.c(1).a()) != null) {
            // A failure to start the flow is only printed, so the activity keeps running without
            // the update.
            try {
                appUpdateManager.b(appUpdateInfo, 1, mainActivity);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } else if (appUpdateInfo.a == 2 && appUpdateInfo.a(AppUpdateOptions.c(0).a()) != null) {
            try {
                appUpdateManager.b(appUpdateInfo, 0, mainActivity);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }
}
