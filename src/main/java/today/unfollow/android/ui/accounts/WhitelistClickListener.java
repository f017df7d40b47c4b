/*
 * Click handler for a row's whitelist toggle. It redraws the row, picks remove or add depending on
 * whether the user is already whitelisted, and runs a BackgroundTask on a new thread with a
 * WhitelistCallback so AccountsTask type 0 can refresh the matching row when the change finishes.
 */
package today.unfollow.android.ui.accounts;

import android.content.Context;
import android.view.View;

import today.unfollow.android.MainActivity;
import today.unfollow.android.activity.BackgroundTask;
import today.unfollow.android.helper.ActionType;
import today.unfollow.android.sqlite.entities.TwitterUser;

public final class WhitelistClickListener implements View.OnClickListener {

    public final AccountAdapter adapter;
    public final int position;
    public final TwitterUser user;
    public final boolean whitelist;

    public WhitelistClickListener(AccountAdapter adapter, int position, TwitterUser user, boolean whitelist) {
        this.adapter = adapter;
        this.position = position;
        this.user = user;
        this.whitelist = whitelist;
    }

    @Override
    public final void onClick(View view) {
        AccountAdapter accountAdapter = this.adapter;
        // The row is redrawn at once, before the background change starts, and the status is not
        // changed first.
        accountAdapter.refreshItem(this.position);
        Context context = view.getContext();
        String userId = MainActivity.currentUser.userId;
        // A user already whitelisted is removed, and any other user is added, so each click flips
        // the state.
        ActionType type = this.whitelist ? ActionType.REMOVE_WHITELIST_ACTION : ActionType.ADD_WHITELIST_ACTION;
        AccountAdapter.WhitelistCallback callback = new AccountAdapter.WhitelistCallback(accountAdapter);
        // Running the change on its own thread keeps the database or network work off the UI
        // thread.
        new Thread(new BackgroundTask(context, userId, this.user, type, callback, 1)).start();
    }
}
