package today.unfollow.android.activity;

import net.socialhub.twitter.web.utility.transaction.ClientTransaction;

/**
 * Mode 2: warms ClientTransaction up off the UI thread when a login screen opens.
 */
public final class ClientTransactionTask implements Runnable {
    public final int mode;

    public ClientTransactionTask(int mode) {
        this.mode = mode;
    }

    @Override
    public void run() {
        ClientTransaction.b();
    }
}
