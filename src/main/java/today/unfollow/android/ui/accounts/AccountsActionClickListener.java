/*
 * Handles the two buttons that an AccountsFragment wires to this listener, chosen by the action
 * number given at construction. Action 0 starts a background AccountsLoadTask that reads the
 * stored history time range and later opens a date range picker. Any other action opens a
 * confirmation dialog that offers to post the fragment's count label as a tweet.
 */
package today.unfollow.android.ui.accounts;

import android.view.View;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import net.bralelor.unfollowtools.R;

public final class AccountsActionClickListener implements View.OnClickListener {

    public final int action;
    public final AccountsFragment fragment;

    public AccountsActionClickListener(AccountsFragment accountsFragment, int action) {
        this.action = action;
        this.fragment = accountsFragment;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        AccountsFragment accountsFragment = this.fragment;
        // Action 0 never touches the UI here; the load runs on a new thread, because
        // AccountsLoadTask reads the database before it posts its result back to the main thread.
        switch (action) {
            case 0:
                new Thread(new AccountsLoadTask(0, accountsFragment)).start();
                return;
            default:
                // The same message string is shown in the dialog and handed to
                // TweetConfirmListener, so the text the user confirms is exactly the text that
                // gets posted.
                StringBuilder sb = new StringBuilder();
                sb.append(accountsFragment.getCountLabel());
                sb.append(" via ");
                sb.append("https://app.example");
                String message = sb.toString();
                MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(accountsFragment.requireActivity());
                String string = accountsFragment.getResources().getString(R.string.ad_tweet_stats_title);
                materialAlertDialogBuilder.setTitle(string);
                materialAlertDialogBuilder.setMessage(message);
                materialAlertDialogBuilder.setIcon(R.drawable.baseline_repeat_24);
                // Confirming starts the post through TweetConfirmListener, and cancelling only
                // closes the dialog.
                materialAlertDialogBuilder.setPositiveButton(accountsFragment.getResources().getString(R.string.tw_title_alert_tweet), new TweetConfirmListener(accountsFragment, message));
                materialAlertDialogBuilder.setNegativeButton(accountsFragment.getResources().getString(R.string.dp_cancel), new CancelDialogListener());
                materialAlertDialogBuilder.create().show();
                return;
        }
    }
}
