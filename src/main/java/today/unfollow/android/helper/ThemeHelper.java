/*
 * Maps a stored theme name to AppCompat's default night mode; the themes enum lists the three
 * names it recognises.
 */
package today.unfollow.android.helper;

import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;

public class ThemeHelper {
    public enum themes {
        light,
        dark,
        daynight
    }

    /** Sets the night mode for a stored theme choice; anything but light or dark follows the system. */
    public static void applyNightMode(String theme) {
        if ("light".equals(theme)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else if ("dark".equals(theme)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            AppCompatDelegate.setDefaultNightMode(
                AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        } else {
            AppCompatDelegate.setDefaultNightMode(
                AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY);
        }
    }
}
