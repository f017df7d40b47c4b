/*
 * Hosts either the about fragment or the settings fragment in a screen with its own toolbar,
 * choosing it from intent extras. onCreate applies the saved light or dark theme and reads the
 * fragment tag, title and underline flag from the extras. It then installs the toolbar and calls
 * showFragment, which sets the title and up arrow and swaps the matching fragment into the frame
 * container. The underline flag is kept in a field so showFragment can forward it to the settings
 * fragment as an argument. Any key press and the home action finish the activity.
 */
package net.bralelor.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;

import core.app.fragments.AboutFragment;
import core.app.prefs.PrefKeys;
import core.app.utils.AppConstants;

import net.bralelor.unfollowtools.R;

import today.unfollow.android.ui.settings.SettingsFragment;

public class MenuFragmentActivity extends AppCompatActivity {
    /**
     * Copied from the "underline" extra in onCreate before showFragment runs; it stays false when
     * the extra is absent.
     */
    private boolean underlined;

    /**
     * Initializes the fragment with the given tag and title.
     *
     * @param fragmentTag   - the tag of the fragment to display
     * @param fragmentTitle - the title of the fragment to display
     */
    private void showFragment(String fragmentTag, String fragmentTitle) {
        if (this.getSupportActionBar() != null) {
            getSupportActionBar().setTitle(fragmentTitle);
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        }

        Fragment fragment = null;
        // fragmentTag must not be null, because a switch on a null String throws
        // NullPointerException; an unknown tag leaves fragment null, so no transaction is made.
        switch (fragmentTag) {
            case "ABOUT":
                fragment = new AboutFragment();
                break;
            case "SETTINGS":
                fragment = new SettingsFragment();
                if (underlined) {
                    final Bundle args = new Bundle();
                    args.putBoolean("underline", true);
                    fragment.setArguments(args);
                }
                break;
            default:
                break;
        }
        if (fragment != null) {
            final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frame_container, fragment, fragmentTag);
            // The replace is recorded on the back stack under the name fav_nav_0, so popping the
            // stack would undo it.
            fragmentTransaction.addToBackStack("fav_nav_0");
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        final SharedPreferences preferences = getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
        boolean theme = "dark".equals(preferences.getString(PrefKeys.THEME_NIGHT, null));
        if (theme) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            setTheme(R.style.AppThemeNoActionBar);
        }
        final Bundle bundle = getIntent().getExtras();
        // All screen setup, including super.onCreate, the layout and the toolbar, runs only when
        // the launching intent carries extras.
        if (bundle != null) {
            final String fragmentTag = bundle.getString("fragment_tag");
            final String fragmentTitle = bundle.getString("fragment_title");
            underlined = bundle.getBoolean("underline", false);
            // super.onCreate comes after setTheme and before setContentView, so the chosen theme
            // styles the inflated layout.
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_fragment);
            final Toolbar toolbar = findViewById(R.id.toolbar);
            // The toolbar must be installed before showFragment, which sets the title through
            // getSupportActionBar; without it that call returns null and the title step is
            // skipped.
            setSupportActionBar(toolbar);
            toolbar.setTitleTextColor(getResources().getColor(R.color.white));
            showFragment(fragmentTag, fragmentTitle);
            // Only the light theme swaps in the ic_arrow_back drawable as the up indicator; the
            // dark theme keeps the default one.
            if (!theme) {
                final Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back);
                getSupportActionBar().setHomeAsUpIndicator(upArrow);
            }
        }
        FirebaseAnalytics.getInstance(this);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Any key, not only Back, finishes the activity before the default key handling runs.
        finish();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
