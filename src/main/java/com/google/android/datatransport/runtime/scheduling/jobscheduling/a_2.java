package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import net.socialhub.twitter.web.utility.transaction.ClientTransaction;

/**
 * Mode 2: warms ClientTransaction up off the UI thread when a login screen opens.
 */
public final class a_2 implements Runnable {
    public final int mode;

    public a_2(int mode) {
        this.mode = mode;
    }

    @Override
    public void run() {
        ClientTransaction.b();
    }
}
