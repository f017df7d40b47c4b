/*
 * Click handler for an account row's action button. It marks the user as pending and redraws the
 * row straight away, then runs a BackgroundTask on a new thread for the row's ActionType, with an
 * ActionCallback that wraps the adapter so the result can update the row later.
 */
package today.unfollow.android.ui.accounts;

import android.content.Context;
import android.view.View;

import today.unfollow.android.MainActivity;
import today.unfollow.android.activity.BackgroundTask;
import today.unfollow.android.helper.ActionType;
import today.unfollow.android.sqlite.entities.TwitterUser;

public final class ActionClickListener implements View.OnClickListener {

    public final AccountAdapter adapter;
    public final TwitterUser user;
    public final int position;
    public final ActionType type;

    public ActionClickListener(AccountAdapter adapter, TwitterUser user, int position, ActionType type) {
        this.adapter = adapter;
        this.user = user;
        this.position = position;
        this.type = type;
    }

    @Override
    public final void onClick(View view) {
        AccountAdapter accountAdapter = this.adapter;
        TwitterUser twitterUser = this.user;
        // PENDING is set before refreshItem so the row shows the pending state at once.
        // UnfollowSuccessTask and UnfollowErrorTask take this AccountAdapter.ActionCallback and
        // later set DONE or ERROR.
        twitterUser.status = TwitterUser.StatusActionType.PENDING;
        accountAdapter.refreshItem(this.position);
        Context context = view.getContext();
        String userId = MainActivity.currentUser.userId;
        AccountAdapter.ActionCallback callback = new AccountAdapter.ActionCallback(accountAdapter);
        // The action runs on its own thread so the click returns at once; the row only leaves the
        // pending state when the callback's task runs.
        new Thread(new BackgroundTask(context, userId, twitterUser, this.type, callback, 1)).start();
    }
}
