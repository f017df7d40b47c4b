/*
 * Background WorkManager job that reloads the followers and following of one stored account. The
 * account is named by the ARG_ACCOUNT_ID input. The job turns the refresh call's status into a
 * success or failure Result whose output holds a WORK_RESULT message. The caller must supply
 * ARG_ACCOUNT_ID. Without it, or when no stored user matches the id, the job fails with the
 * generic error text.
 */
package today.unfollow.android.job;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import net.bralelor.unfollowtools.R;

import today.unfollow.android.api.refresh.RefreshFollowersFollowing;
import today.unfollow.android.api.refresh.RefreshFollowersFollowingV1;
import today.unfollow.android.entity.BaseUser;
import today.unfollow.android.sqlite.DBException;
import today.unfollow.android.sqlite.entities.User;

public class RefreshFollowersFollowingWorker extends Worker {
  public RefreshFollowersFollowingWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
    super(context, workerParams);
  }

  @NonNull
  @Override
  public final ListenableWorker.Result doWork() {
    String accountId = getInputData().getString("ARG_ACCOUNT_ID");
    if(accountId != null) {
      try {
        User user = new User(getApplicationContext());
        // The stored user record must exist before any network refresh is attempted; a null lookup
        // skips straight to the generic failure at the end.
        BaseUser baseUser = user.findByUserId(accountId);
        if (baseUser != null) {
          RefreshFollowersFollowing.ErrorMessageType responseType = RefreshFollowersFollowingV1.refreshFollowersAndFollowing(getApplicationContext(), baseUser);
          // Only SUCCESS gives a success Result, with the localized refresh message. LIMIT and
          // every other status fail, differing only in the WORK_RESULT text.
          if (responseType == RefreshFollowersFollowing.ErrorMessageType.SUCCESS) {
            return Result.success(new Data.Builder().putString("WORK_RESULT", getApplicationContext().getString(R.string.nt_message_refresh)).build());
          } else if (responseType == RefreshFollowersFollowing.ErrorMessageType.LIMIT) {
            return Result.failure(new Data.Builder().putString("WORK_RESULT", "Limits reached - Job has been rescheduled").build());
          } else {
            return Result.failure(new Data.Builder().putString("WORK_RESULT", "An error occurred").build());
          }
        }
      } catch (DBException e) {
        // A database error is not converted into a failure Result here; it leaves doWork as an
        // unchecked exception.
        throw new RuntimeException(e);
      }
    }
    return Result.failure(new Data.Builder().putString("WORK_RESULT", "An error occurred").build());
  }
}
