/*
 * Shows the about screen. It inflates the about layout and checks that four required views exist.
 * It then sets the scroll view root as content, enables the up arrow and fills in the version
 * text. Tapping the up arrow closes the activity.
 */
package today.unfollow.android.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.viewbinding.ViewBindings;

import net.bralelor.unfollowtools.R;

public class AboutActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View actual = getLayoutInflater().inflate(R.layout.activity_about, null, false);
        // i always holds the ID of the view being checked, so a failed lookup reports that exact
        // view.
        int i = R.id.about_edittext_1;
        TextView textView = (TextView) ViewBindings.findChildViewById(actual, R.id.about_edittext_1);
        if (textView != null) {
            i = R.id.privacy_container;
            LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(actual, R.id.privacy_container);
            if (linearLayout != null) {
                i = R.id.privacy_content;
                TextView textView2 = (TextView) ViewBindings.findChildViewById(actual, R.id.privacy_content);
                if (textView2 != null) {
                    i = R.id.version;
                    TextView textVersion = (TextView) ViewBindings.findChildViewById(actual, R.id.version);
                    if (textVersion != null) {
                        ScrollView scrollView = (ScrollView) actual;
                        setContentView(scrollView);

                        ActionBar actionBar = getSupportActionBar();
                        if (actionBar != null) {
                            actionBar.setDisplayHomeAsUpEnabled(true);
                        }
                        // The version text comes from the app_version format string, filled with
                        // the literal name and number passed here.
                        textVersion.setText(getString(R.string.app_version, "3.1.4", 139));
                        return;
                    }
                }
            }
        }
        // Example: if privacy_content is missing, getResourceName yields a name like
        // "<package>:id/privacy_content", and the exception message ends with it.
        String missingId = actual.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
