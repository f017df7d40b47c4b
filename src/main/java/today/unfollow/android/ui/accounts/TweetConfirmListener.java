/*
 * Positive button of the share dialog: it starts AccountsTask type 2 on a new thread to post the
 * given text and disables the stats bar's send button.
 */
package today.unfollow.android.ui.accounts;

import android.content.DialogInterface;

public final class TweetConfirmListener implements DialogInterface.OnClickListener {

    public final AccountsFragment fragment;
    public final String text;

    public TweetConfirmListener(AccountsFragment accountsFragment, String text) {
        this.fragment = accountsFragment;
        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        AccountsFragment accountsFragment = this.fragment;
        new Thread(new AccountsTask(accountsFragment, 2, this.text)).start();
        // The send button is disabled as soon as the post is started, so a second tap cannot post
        // the same text again while this screen stays open.
        accountsFragment.binding.statsBar.sendButton.setEnabled(false);
    }
}
