// Stand-in helper shared by the app-open and interstitial ad stand-ins: show once, then the user closes it.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class FullScreenAd {
    /** The ad on screen now, null when none is. */
    public static FullScreenAd showing;
    private FullScreenContentCallback callback;
    private boolean shown;

    protected void setCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Shows the ad: "showed", or "failed to show" if this ad was shown before. */
    protected void showAd() {
        if (shown) {
            if (callback != null) callback.b(new AdError("The ad has already been shown."));
            return;
        }
        shown = true;
        showing = this;
        if (callback != null) callback.c();
    }

    /** The user closes the ad on screen: its callback hears "dismissed". Returns false if none was showing. */
    public static boolean closeShowing() {
        FullScreenAd ad = showing;
        if (ad == null) return false;
        showing = null;
        if (ad.callback != null) ad.callback.a();
        return true;
    }

    /** Nothing is fetched: the ad is handed over when the main thread gets to it, as a real load would be. */
    protected static void deliver(Runnable loaded) {
        new Handler(Looper.getMainLooper()).post(loaded);
    }
}
