/*
 * Shows a dialog-styled screen that invites the user to help translate the app. It reads the saved
 * night-theme preference, picks a dark or light AppCompat alert-dialog theme, and passes a
 * matching tint for the translate icon. A tap on the button opens the translation project in a
 * browser, and the home action closes the screen.
 */
package net.bralelor.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import androidx.appcompat.R;

import core.app.prefs.PrefKeys;
import core.app.utils.AppConstants;

public class LocalizationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView, because views inflated
        // earlier keep the old style.
        final SharedPreferences preferences = getApplicationContext().getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
        // Only the exact stored value "dark" selects the dark theme; a missing key (null default)
        // or any other value falls through to the light one.
        boolean theme = "dark".equals(preferences.getString(PrefKeys.THEME_NIGHT, null));
        if (theme) {
            // R here is the AppCompat library's R from the imports, so these styles come from
            // AppCompat, while the app's own layouts, ids, drawables and colours must be written
            // with the full net.bralelor.unfollowtools.R prefix.
            setTheme(R.style.Theme_AppCompat_Dialog_Alert);
        } else {
            setTheme(R.style.Theme_AppCompat_Light_Dialog_Alert);
        }
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);

        this.setContentView(net.bralelor.unfollowtools.R.layout.activity_localization);
        final Button validate_button = findViewById(net.bralelor.unfollowtools.R.id.localization_button);

        // The same flag that picked the theme picks the tint passed to PrefKeys.tintDrawable:
        // gray_n goes with the dark theme, gray_d with the light one.
        if (theme) {
            PrefKeys.tintDrawable(this, net.bralelor.unfollowtools.R.drawable.ic_translate,
                    net.bralelor.unfollowtools.R.color.gray_n);
        } else {
            PrefKeys.tintDrawable(this, net.bralelor.unfollowtools.R.drawable.ic_translate,
                    net.bralelor.unfollowtools.R.color.gray_d);
        }

        validate_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://socialtools.example/glotpress/projects/socialtools/"));

                startActivity(browserIntent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        // android.R.id.home is the action bar's home/up item; finishing closes this screen, and
        // returning true marks the event handled so the default handling is skipped.
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
