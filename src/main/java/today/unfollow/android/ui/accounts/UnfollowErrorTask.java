/*
 * Runs the failure side of an unfollow or other row action. It finds the matching user in the
 * adapter by equality, marks that user ERROR, redraws the row, shows a toast for the kind of limit
 * that was hit, then asks the fragment to show the stored error. When no user in the list matches,
 * it returns without a toast or any fragment call.
 */
package today.unfollow.android.ui.accounts;

import android.widget.Toast;

import net.bralelor.unfollowtools.R;

import today.unfollow.android.entity.TwitterError;
import today.unfollow.android.helper.LimitType;
import today.unfollow.android.sqlite.entities.ActionHistory;
import today.unfollow.android.sqlite.entities.TwitterUser;

public final class UnfollowErrorTask implements Runnable {

    public final AccountAdapter.ActionCallback callback;
    public final TwitterUser user;
    public final LimitType limit;
    public final TwitterError error;

    /**
     * The ActionHistory argument is not stored, and the error field is always set to null here.
     */
    public UnfollowErrorTask(AccountAdapter.ActionCallback callback, TwitterUser twitterUser, LimitType limitType, ActionHistory actionHistory) {
        this.callback = callback;
        this.user = twitterUser;
        this.limit = limitType;
        this.error = null;
    }

    @Override
    public final void run() {
        int i = 0;
        while (true) {
            AccountAdapter accountAdapter = this.callback.adapter;
            if (i >= accountAdapter.users.size()) {
                return;
            }
            // Matching by equality rather than the clicked position finds the user even if rows
            // have shifted since the click.
            if (((TwitterUser) accountAdapter.users.get(i)).equals(this.user)) {
                ((TwitterUser) accountAdapter.users.get(i)).status = TwitterUser.StatusActionType.ERROR;
                accountAdapter.refreshItem(i);
                // The app's own limit and the platform's limit show the same limit toast; any
                // other limit value, including null, gets the inactive error toast.
                if (this.limit == LimitType.APP_LIMIT) {
                    Toast.makeText(accountAdapter.context, R.string.toast_limit_unfollow, Toast.LENGTH_LONG).show();
                } else if (this.limit == LimitType.TWITTER_LIMIT) {
                    Toast.makeText(accountAdapter.context, R.string.toast_limit_unfollow, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(accountAdapter.context, R.string.toast_inactive_error, Toast.LENGTH_LONG).show();
                }
                accountAdapter.fragment.showError(this.error);
                return;
            }
            i++;
        }
    }
}
