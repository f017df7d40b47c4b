/*
 * Inflates the about layout as a fragment and fills its version line by formatting the app_version
 * string resource with a fixed version name and build number.
 */
package core.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.bralelor.unfollowtools.R;

/**
 * The about content of AboutActivity, as a fragment.
 */
public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.activity_about, container, false);
        final TextView textVersion = view.findViewById(R.id.version);
        // Both arguments are literals rather than values read from the package, so they change
        // only when this line is edited.
        textVersion.setText(getString(R.string.app_version, "3.1.4", 139));
        return view;
    }
}
