/*
 * Handles a successful app update info request by starting an in-app update flow on the hosting
 * activity. The immediate flow is chosen when an update is available and the immediate type is
 * allowed. Otherwise, if an update is still available and the flexible type is allowed, the
 * flexible flow starts. Nothing happens when no update is available or neither type is allowed.
 */
package today.unfollow.android;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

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
        MainActivity mainActivity = this.activity;
        int availability = appUpdateInfo.updateAvailability();
        AppUpdateManager appUpdateManager = this.appUpdateManager;
        // Try an immediate update first, then a flexible one
        if (availability == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE))) {
            try {
                // Request code 1 is used for the immediate flow and 0 for the flexible one, so
                // results delivered to the activity can be told apart.
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, mainActivity, 1);
            } catch (Exception exception) {
                // A failure to start the flow is only logged, and the app keeps running on its
                // current version.
                exception.printStackTrace();
            }
        } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateOptions.defaultOptions(AppUpdateType.FLEXIBLE))) {
            try {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, mainActivity, 0);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }
}
