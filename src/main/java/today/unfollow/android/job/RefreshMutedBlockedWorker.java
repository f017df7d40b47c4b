/*
 * Background WorkManager job that syncs the muted and blocked lists for the stored account named
 * by ARG_ACCOUNT_ID. The sync status becomes a success or failure Result carrying a WORK_RESULT
 * message. A missing id, an unknown account and a database error all end in the same generic
 * failure.
 */
package today.unfollow.android.job;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import net.bralelor.unfollowtools.R;

import today.unfollow.android.api.refresh.RefreshMutedBlocked;
import today.unfollow.android.api.refresh.RefreshMutedBlockedV1;
import today.unfollow.android.entity.BaseUser;
import today.unfollow.android.sqlite.DBException;
import today.unfollow.android.sqlite.entities.User;

public class RefreshMutedBlockedWorker extends Worker {
  public RefreshMutedBlockedWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
    super(context, workerParams);
  }

  @NonNull
  @Override
  public final ListenableWorker.Result doWork() {
    String accountId = getInputData().getString("ARG_ACCOUNT_ID");
    if(accountId != null) {
      try {
        User user = new User(getApplicationContext());
        BaseUser baseUser = user.findByUserId(accountId);
        if (baseUser != null) {
          // The account is looked up a second time with the silent finder, and this second result,
          // not baseUser, is what the sync receives; baseUser only gates entry.
          BaseUser baseUserSearch = new User(getApplicationContext()).findByUserIdSilently(accountId);
          RefreshMutedBlocked.ErrorMessageType responseType = RefreshMutedBlockedV1.syncMutedBlocked(getApplicationContext(), baseUserSearch);
          // SUCCESS returns the localized refresh message, while LIMIT and any other status fail
          // with fixed English text.
          if (responseType == RefreshMutedBlocked.ErrorMessageType.SUCCESS) {
            return Result.success(new Data.Builder().putString("WORK_RESULT", getApplicationContext().getString(R.string.nt_message_refresh)).build());
          } else if (responseType == RefreshMutedBlocked.ErrorMessageType.LIMIT) {
            return Result.failure(new Data.Builder().putString("WORK_RESULT", "Limits reached - Job has been rescheduled").build());
          } else {
            return Result.failure(new Data.Builder().putString("WORK_RESULT", "An error occurred").build());
          }
        }
      } catch (DBException e) {
        // Unlike the followers worker, a database error is only printed. Execution then falls
        // through to the generic failure below instead of throwing.
        e.printStackTrace();
      }
    }

    return Result.failure(new Data.Builder().putString("WORK_RESULT", "An error occurred").build());
  }
}
