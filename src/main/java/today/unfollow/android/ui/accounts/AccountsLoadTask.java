/*
 * Runnable with three behaviours, chosen by kind, that acts on an untyped target cast to whatever
 * that kind expects. Kind 0 runs off the main thread: it reads the history time range for the
 * current user and posts an AccountsTask of type 1 to the main looper to build the picker. Kind 1
 * hides the fragment's top indicator, and any other kind shows an error toast through a
 * WhitelistCallback's adapter context.
 */
package today.unfollow.android.ui.accounts;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import java.util.HashMap;

import net.bralelor.unfollowtools.R;

import today.unfollow.android.MainActivity;
import today.unfollow.android.sqlite.DBException;
import today.unfollow.android.sqlite.entities.UserHistory;

public final class AccountsLoadTask implements Runnable {

    public final int kind;
    public final Object target;

    public AccountsLoadTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                AccountsFragment accountsFragment = (AccountsFragment) target;
                HashMap hashMap;
                try {
                    // The map from getTimeRange carries the range as a single entry whose key is
                    // the start and whose value is the end, and AccountsTask type 1 reads it that
                    // way.
                    hashMap = new UserHistory(accountsFragment.requireActivity(), accountsFragment.collectionType).getTimeRange(MainActivity.currentUser.userId);
                } catch (DBException e) {
                    e.printStackTrace();
                    // On a database error nothing is posted, so no date picker appears.
                    return;
                }
                // The picker must be built on the main thread, so the result is handed to the main
                // looper rather than used here.
                new Handler(Looper.getMainLooper()).post(new AccountsTask(accountsFragment, 1, hashMap));
                return;
            case 1:
                ((AccountsFragment) target).binding.topIndicator.setVisibility(View.GONE);
                return;
            default:
                // Any kind other than 0 and 1 expects a WhitelistCallback as the target; any other
                // target type fails the cast.
                Toast.makeText(((AccountAdapter.WhitelistCallback) target).adapter.context, R.string.toast_error_action, Toast.LENGTH_LONG).show();
                return;
        }
    }
}
