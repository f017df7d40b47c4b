/*
 * Background WorkManager job that searches the stored account named by ARG_ACCOUNT_ID for inactive
 * users, with optional filter inputs. After the search returns, it sends an app-scoped broadcast
 * announcing the refresh. It then reports the search status as a success or failure Result with a
 * WORK_RESULT message. An absent id or unknown account produces no broadcast, only the generic
 * failure.
 */
package today.unfollow.android.job;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import net.bralelor.unfollowtools.R;

import today.unfollow.android.api.refresh.RefreshFollowersFollowing;
import today.unfollow.android.api.refresh.SearchInactiveV1;
import today.unfollow.android.entity.BaseUser;
import today.unfollow.android.sqlite.DBException;
import today.unfollow.android.sqlite.entities.User;

public class SearchInactiveWorker extends Worker {
  public SearchInactiveWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
    super(context, workerParams);
  }

  @NonNull
  @Override
  public final ListenableWorker.Result doWork() {
    String accountId = getInputData().getString("ARG_ACCOUNT_ID");
    // ARG_WITHOUT_PP defaults to false and ARG_INACTIVE_MONTHS to 3. A request giving only the
    // account id therefore passes false and 3 to searchInactive.
    boolean noPhotoProfile = getInputData().getBoolean("ARG_WITHOUT_PP", false);
    int months = getInputData().getInt("ARG_INACTIVE_MONTHS", 3);

    if(accountId != null) {
      try {
        User user = new User(getApplicationContext());
        BaseUser baseUser = user.findByUserId(accountId);
        if (baseUser != null) {
          RefreshFollowersFollowing.ErrorMessageType responseType = SearchInactiveV1.searchInactive(getApplicationContext(), baseUser, noPhotoProfile, months);
          // The broadcast is sent whatever the status, including LIMIT and errors, but only after
          // searchInactive has returned. A receiver of INTENT_TWITTER_REFRESH_INACTIVE finds
          // RECEIVE_TWITTER_REFRESH_INACTIVE set to true in the extras.
          Bundle refreshInactiveBundle = new Bundle();
          refreshInactiveBundle.putBoolean("RECEIVE_TWITTER_REFRESH_INACTIVE", true);
          Intent refreshInactiveIntent = new Intent("INTENT_TWITTER_REFRESH_INACTIVE");
          refreshInactiveIntent.putExtras(refreshInactiveBundle);
          // Restricting the intent to the app's own package keeps it from being delivered to
          // receivers in other apps.
          refreshInactiveIntent.setPackage("net.bralelor.unfollowtools");
          getApplicationContext().sendBroadcast(refreshInactiveIntent);

          if (responseType == RefreshFollowersFollowing.ErrorMessageType.SUCCESS) {
            return Result.success(new Data.Builder().putString("WORK_RESULT", getApplicationContext().getString(R.string.nt_message_refresh)).build());
          } else if (responseType == RefreshFollowersFollowing.ErrorMessageType.LIMIT) {
            return Result.failure(new Data.Builder().putString("WORK_RESULT", "Limits reached - Job has been rescheduled").build());
          } else {
            return Result.failure(new Data.Builder().putString("WORK_RESULT", "An error occurred").build());
          }
        }
      } catch (DBException e) {
        // Database errors propagate as an unchecked exception rather than a failure Result.
        throw new RuntimeException(e);
      }
    }
    return Result.failure(new Data.Builder().putString("WORK_RESULT", "An error occurred").build());
  }
}
