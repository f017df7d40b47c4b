// Stand-in for the Google Mobile Ads AdListener: e() is "loaded", the others are the banner's later events.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void e() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void k() {
    }

    public void n() {
    }

    public void t() {
    }
}
