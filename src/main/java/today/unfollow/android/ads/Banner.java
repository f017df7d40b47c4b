/*
 * Loads one banner ad into a given AdView unless the ad-free flag is set. It reads the stored
 * consent_status: 0 yields a request with the npa extra, any other value yields a default request.
 * When nothing is stored, the default is 2. The listener attached after the load has only empty
 * callbacks, so load results have no effect here.
 */
package today.unfollow.android.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import today.unfollow.android.MainActivity;

public class Banner {

    public static void showBanner(MainActivity context, AdView adview) {
        // Returns before reading preferences, so ad-free users trigger no request at all.
        if (MainActivity.adFreeActive) return;
        SharedPreferences pref = context
                .getSharedPreferences("UNFOLLOW_TODAY_PREF", Context.MODE_PRIVATE);
        // A missing key reads as 2, which takes the default branch below.
        int status = pref.getInt("consent_status", 2);
        AdRequest adRequest;
        if (status == 0) {
            // Request non-personalized ads
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            // The extras Bundle reaches the request through the builder's a method.
            adRequest = new AdRequest(new AdRequest.Builder().a(extras));
        } else {
            adRequest = new AdRequest(new AdRequest.Builder());
        }
        // With a null AdView the request is built but never sent.
        if (adview != null) {
            adview.loadAd(adRequest);
            adview.setAdListener(new AdListener() {
                @Override
                public void e() {
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                }

                @Override
                public void k() {
                }

                @Override
                public void n() {
                }

                @Override
                public void t() {
                }
            });

        }
    }
}
