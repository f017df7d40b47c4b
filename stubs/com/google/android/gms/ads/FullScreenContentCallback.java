// Stand-in for the Google Mobile Ads FullScreenContentCallback: a() dismissed, b() failed to show, c() showed.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void a() {
    }

    /** Failed to show; the same event as onAdFailedToShowFullScreenContent, which it passes on to. */
    public void b(AdError error) {
        onAdFailedToShowFullScreenContent(error);
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void c() {
    }
}
