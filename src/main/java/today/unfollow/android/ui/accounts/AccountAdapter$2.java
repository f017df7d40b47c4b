package today.unfollow.android.ui.accounts;

import android.os.Handler;
import android.os.Looper;

import today.unfollow.android.api.Action;
import today.unfollow.android.helper.LimitType;
import today.unfollow.android.sqlite.entities.ActionHistory;
import today.unfollow.android.sqlite.entities.TwitterUser;

/**
 * Success and error each post their own task to the main looper. The error path passes the limit
 * type and history entry through unchanged.
 */
class AccountAdapter$2 implements Action.CallBack {
    public final AccountAdapter adapter;

    public AccountAdapter$2(AccountAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onSuccess(TwitterUser user) {
        new Handler(Looper.getMainLooper()).post(new UnfollowSuccessTask(this, user));
    }

    @Override
    public final void onError(TwitterUser user, LimitType limitType, ActionHistory historyEntry) {
        new Handler(Looper.getMainLooper()).post(new UnfollowErrorTask(this, user, limitType, historyEntry));
    }
}
