/*
 * Shows the sign-in screen with two buttons. onCreate sends a screen view named Connection through
 * the application's tracker. If AppConstants reports an existing connection, it also starts
 * MainActivity and finishes. The Twitter button opens LoginWebviewActivity and closes this screen,
 * while the Instagram button sends the user to a Play Store listing. onStart and onStop hand the
 * activity to the GoogleAnalytics instance.
 */
package net.bralelor.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import core.app.utils.AppConstants;

import net.bralelor.unfollowtools.R;

import today.unfollow.android.MainActivity;
import today.unfollow.android.UnfollowToday;
import today.unfollow.android.activity.LoginWebviewActivity;

public class SocialConnectionActivity extends AppCompatActivity {

    private void openPlayStore(View v) {
        // The market: scheme opens the Play Store app; when no activity can handle it, the
        // ActivityNotFoundException branch opens the same listing as a web page instead.
        try {
            final Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "market://details?id=com.example.socialtools"));
            startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            final Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(
                            "https://play.google.com/store/apps/details?id=com.example.socialtools"
                    )
            );
            startActivity(rateIntent);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //GA
        final Tracker tracker = ((UnfollowToday) getApplication()).getTracker(UnfollowToday.TrackerType.APP_TRACKER);
        // getTracker can return null, and in that case no screen view is sent.
        if (tracker != null) {
            tracker.b(true);
            tracker.l("Connection");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        // Set the user interface layout for this Activity
        setContentView(R.layout.activity_login_social);
        FirebaseAnalytics.getInstance(this);
        final Button buttonTwitter = findViewById(R.id.login_twitter_button);
        final Button buttonInstagram = findViewById(R.id.login_instagram_button);

        buttonInstagram.setOnClickListener(this::openPlayStore);

        final AppConstants appConstants = new AppConstants(this);
        // Users who are already connected skip this screen; finish removes it so Back from
        // MainActivity does not return here.
        if (appConstants.isConnected()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        // Built once and reused by every tap on the Twitter button.
        final Intent loginWebIntent = new Intent(this,
                LoginWebviewActivity.class);

        buttonTwitter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Finishing after the start keeps this screen off the back stack once the web
                // login is open.
                startActivity(loginWebIntent);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).o(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).p(this);
    }
}
