// Stand-in for the Google Mobile Ads AppOpenAd: b() loads, c() sets the full-screen callback, d() shows.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class AppOpenAd extends FullScreenAd {
    AppOpenAd() {
    }

    public static void b(Context context, String adUnitId, AdRequest request, final AppOpenAdLoadCallback callback) {
        deliver(new Runnable() {
            @Override
            public void run() {
                callback.b(new AppOpenAd());
            }
        });
    }

    public void c(FullScreenContentCallback callback) {
        setCallback(callback);
    }

    public void d(Activity activity) {
        showAd();
    }

    /** a() failed to load, b() loaded (with the AppOpenAd). */
    public abstract static class AppOpenAdLoadCallback {
        public void a(LoadAdError error) {
        }

        public void b(Object ad) {
        }
    }
}
