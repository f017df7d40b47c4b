/*
 * Shows SettingsFragment over the activity's whole content area, with an up arrow in the action
 * bar that closes the screen. Every exit through finish(), by the arrow or otherwise, plays a
 * slide-back animation.
 */
package today.unfollow.android.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import net.bralelor.unfollowtools.R;

import today.unfollow.android.ui.settings.SettingsFragment;

public class SettingsActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Some themes have no action bar, so the up arrow is set only when one exists.
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FragmentTransaction settingFragment = getSupportFragmentManager().beginTransaction();
        // Replacing into android.R.id.content means no layout file is needed; the fragment fills
        // the content view.
        settingFragment.replace(android.R.id.content, new SettingsFragment(), null);
        settingFragment.commit();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void finish() {
        super.finish();
        // overridePendingTransition must follow finish() directly for the animation to apply to
        // this exit.
        overridePendingTransition(R.anim.slide_right_back, R.anim.slide_left_back);
    }
}
