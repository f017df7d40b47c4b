/*
 * Keeps one interstitial ad in static fields shared by every instance, and shows it on the
 * instance's activity. showAd shows the cached ad, or loads one to be shown once ready. loadAd's
 * callback stores the ad and hooks full-screen callbacks: when the ad goes on screen they clear it
 * and preload the next, and failed loads are retried a bounded number of times. Showing is delayed
 * by one second behind a loading overlay when the activity's layout has one, and LoadingDismisser
 * then hides it and shows the ad.
 */
package today.unfollow.android.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import net.bralelor.unfollowtools.R;

import today.unfollow.android.MainActivity;
import today.unfollow.android.UnfollowToday;

public class Interstitials {

    /**
     * Static, so one cached ad serves the whole process. It is set on load and cleared in c() and
     * on load failure.
     */
    public static InterstitialAd ad = null;
    /**
     * Set true in c() right after the ad is cleared, and false in a(), on failure to show, and on
     * load failure. While true, showAd does nothing.
     */
    public static boolean adShowing = false;
    public final Activity activity;
    /**
     * Consecutive load failures since the last successful load; onAdLoaded resets it to 0.
     */
    public static int loadFailures = 0;

    public Interstitials(Activity activity) {
        this.activity = activity;
    }

    public final void showAd( ) {
        if (MainActivity.adFreeActive) return;
        // Either this class's flag or UnfollowToday's stops a second ad from being shown over one
        // already on screen.
        if (adShowing || UnfollowToday.adShowing) return;

        if (ad == null) {
           // No cached ad: load one and show it as soon as it arrives.
           loadAd(true);
        } else {
            // When the layout has a view with id loading_ads, it is shown for 1000 ms before
            // LoadingDismisser (kind 1) hides it and shows the ad. Without it, the ad is shown
            // immediately.
            LinearLayout loading_view = activity.findViewById(R.id.loading_ads);
            if (loading_view != null) {
                loading_view.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new LoadingDismisser(this, loading_view, 1), 1000);
            } else if (ad != null) {
                ad.show(activity);
            }
        }
    }

    /** The interstitial's request under the stored consent. */
    public static AdRequest adRequest(Context context) {
        SharedPreferences pref = context
                .getSharedPreferences("UNFOLLOW_TODAY_PREF", Context.MODE_PRIVATE);
        // Same rule as Banner: a stored 0 adds the npa extra; any other value, or the default 2
        // when unset, gives a plain request.
        int status = pref.getInt("consent_status", 2);
        AdRequest adRequest;
        if (status == 0) {
            // Request non-personalized ads
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest(new AdRequest.Builder().a(extras));
        } else {
            adRequest = new AdRequest(new AdRequest.Builder());
        }
        return adRequest;
    }

    public final void loadAd(boolean showOnLoad) {
        // The load is asynchronous: this returns at once, and the result arrives in the callback
        // on a later call.
        InterstitialAd.load(activity, "ca-app-pub-0000000000000000/0000000000", adRequest(activity),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        loadFailures = 0;
                        ad = interstitialAd;
                        // c() clears the cached ad and starts a preload with showOnLoad false
                        // before setting adShowing, so the next showAd normally finds a ready ad.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void c() {
                                ad = null;
                                loadAd(false);
                                adShowing = true;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                adShowing = false;
                            }

                            @Override
                            public void a() {
                                adShowing = false;
                            }
                        });
                        // A preload (showOnLoad false) only caches the ad. A requested show is
                        // skipped while another ad is on screen.
                        if (!adShowing && showOnLoad) {
                            LinearLayout loading_view = activity.findViewById(R.id.loading_ads);
                            if (loading_view != null) {
                                loading_view.setVisibility(View.VISIBLE);
                                // Kind 0 marks a show from a fresh load. LoadingDismisser treats
                                // both kinds alike.
                                new Handler().postDelayed(new LoadingDismisser(Interstitials.this, loading_view, 0), 1000);
                            } else if (ad != null) {
                                ad.show(activity);
                            }
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        ad = null;
                        // Trace from 0: the first failure retries and counts 1, then 2 and 3, and
                        // the fourth failure sees 3 and stops. That gives one attempt plus three
                        // retries. Until a success resets the count, each later showAd makes a
                        // single attempt with no retry.
                        if (loadFailures < 3) loadAd(false);
                        loadFailures++;
                        adShowing = false;
                    }
                });
    }
}
