package net.bralelor.activities;

import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import core.app.ads.SplashInterstitial;

import net.bralelor.unfollowtools.R;

public class InterstitialAdsSplash extends AppCompatActivity {

    /**
     * Runs once, 300 ms after onCreate, so the activity_interstitial layout is already on screen
     * when SplashInterstitial starts.
     */
    private void showInterstitial() {
        SplashInterstitial initFullScreen = new SplashInterstitial(this);
        initFullScreen.start();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_interstitial);

        // Execute the code after 0.3s
        new Handler().postDelayed(this::showInterstitial, 300);
    }
}
