/*
 * Shows one interstitial ad over a host activity and finishes that activity once the ad flow ends,
 * so the activity only serves as the ad's stage. start loads the ad with the request Interstitials
 * builds. The load callback then installs a full-screen callback and shows the ad. Load failure,
 * show failure and the override a() each call finish. Interstitials.adShowing is shared static
 * state: the override c() raises it, a() lowers it, and start reads it together with two other
 * flags to skip loading altogether.
 */
package core.app.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import today.unfollow.android.MainActivity;
import today.unfollow.android.UnfollowToday;
import today.unfollow.android.ads.Interstitials;

public class SplashInterstitial {

    /**
     * The host activity supplies the context for loading and showing, and it is the activity
     * finished when the ad flow ends.
     */
    private final Activity activity;

    public SplashInterstitial(Activity activity) {
        this.activity = activity;
    }

    /**
     * Loads an interstitial and shows it on the activity, which finishes once the ad is closed or
     * fails to load or show. Ad-free users get none, nor does anyone while another ad is up: the
     * activity finishes at once.
     */
    public void start() {
        // The flags are checked before any load, so no ad request is made while one of them is
        // set.
        if (MainActivity.adFreeActive || Interstitials.adShowing || UnfollowToday.adShowing) {
            activity.finish();
            return;
        }
        InterstitialAd.load(activity, "ca-app-pub-0000000000000000/0000000000", Interstitials.adRequest(activity),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The callback is set before show, so the flag updates and finish calls
                        // below are tied to this ad instance.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void c() {
                                // Raises the flag that start checks, so another SplashInterstitial
                                // started meanwhile finishes at once instead of stacking a second
                                // ad.
                                Interstitials.adShowing = true;
                            }

                            @Override
                            public void a() {
                                // The flag is lowered before finishing so that later starts can
                                // load ads again; in this class only this override clears it.
                                Interstitials.adShowing = false;
                                activity.finish();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                activity.finish();
                            }
                        });
                        interstitialAd.show(activity);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        activity.finish();
                    }
                });
    }
}
