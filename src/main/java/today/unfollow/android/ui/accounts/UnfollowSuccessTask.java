/*
 * Runs the success side of a row action. It marks the matching user DONE and redraws that row,
 * always calls the fragment's showError with the stored error, and counts successes in a static
 * counter on AccountAdapter. On every 20th success it resets the counter and sends a broadcast
 * limited to the app's own package.
 */
package today.unfollow.android.ui.accounts;

import android.content.Intent;
import android.os.Bundle;

import today.unfollow.android.entity.TwitterError;
import today.unfollow.android.sqlite.entities.TwitterUser;

public final class UnfollowSuccessTask implements Runnable {

    public final AccountAdapter.ActionCallback callback;
    public final TwitterUser user;
    public final TwitterError error;

    public UnfollowSuccessTask(AccountAdapter.ActionCallback callback, TwitterUser twitterUser) {
        this.callback = callback;
        this.user = twitterUser;
        this.error = null;
    }

    @Override
    public final void run() {
        int i = 0;
        while (true) {
            AccountAdapter accountAdapter = this.callback.adapter;
            if (i >= accountAdapter.users.size()) {
                break;
            }
            TwitterUser twitterUser = (TwitterUser) accountAdapter.users.get(i);
            TwitterUser twitterUser2 = this.user;
            // If no user in the list matches, no row changes, but the steps after the loop still
            // run.
            if (twitterUser.equals(twitterUser2)) {
                ((TwitterUser) accountAdapter.users.get(i)).status = TwitterUser.StatusActionType.DONE;
                accountAdapter.refreshItem(i);
                break;
            }
            i++;
        }
        this.callback.adapter.fragment.showError(this.error);
        // The counter is static, so it counts across adapters. From 19 it becomes 20, the
        // broadcast is sent, and it restarts at 0, so one broadcast goes out per 20 successes.
        int sequence = AccountAdapter.sequence + 1;
        AccountAdapter.sequence = sequence;
        if (sequence >= 20) {
            AccountAdapter.sequence = 0;
            Bundle bundle = new Bundle();
            bundle.putBoolean("RECEIVE_TWITTER_START_ADS", true);
            Intent intent = new Intent("INTENT_TWITTER_START_ADS");
            intent.putExtras(bundle);
            // Setting the package limits delivery of the broadcast to receivers in that package.
            intent.setPackage("net.bralelor.unfollowtools");
            this.callback.adapter.context.sendBroadcast(intent);
        }
    }
}
