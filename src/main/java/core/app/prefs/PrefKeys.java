package core.app.prefs;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public class PrefKeys {

    /**
     * The theme choice SettingsFragment copies into UNFOLLOW_TODAY_PREF, stored as a
     * ThemeHelper.themes name ("light", "dark" or "daynight").
     */
    public static final String THEME_NIGHT = "set_theme_choice";

    /**
     * Tints the drawable resource with the colour resource. The drawable is not mutated, so the
     * tint goes into the state its other instances share.
     */
    public static void tintDrawable(Context context, int drawableId, int colorId) {
        final Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (drawable != null) {
            DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorId));
        }
    }
}
