package today.unfollow.android.ui.accounts;

import android.os.Handler;
import android.os.Looper;

import today.unfollow.android.api.Action;
import today.unfollow.android.helper.LimitType;
import today.unfollow.android.sqlite.entities.ActionHistory;
import today.unfollow.android.sqlite.entities.TwitterUser;

/**
 * Both results are posted to the main looper, so the follow-up tasks run on the UI thread even
 * when the callback arrives on another thread.
 */
class AccountAdapter$1 implements Action.CallBack {
    public final AccountAdapter adapter;

    public AccountAdapter$1(AccountAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onSuccess(TwitterUser twitterUser) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new AccountsTask(this, 0, twitterUser));
    }

    @Override
    public final void onError(TwitterUser twitterUser, LimitType limitType, ActionHistory actionHistory) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new AccountsLoadTask(2, this));
    }
}
