package today.unfollow.android.ui.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.inputmethod.b_2;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.bralelor.unfollowtools.R;

import today.unfollow.android.MainActivity;
import today.unfollow.android.helper.ThemeHelper;

/**
 * Builds the settings screen: drops the dynamic colours switch before Android 12, fills the theme
 * list from ThemeHelper.themes, and copies the theme choice into UNFOLLOW_TODAY_PREF.
 */
public class SettingsFragment extends PreferenceFragmentCompat
    implements SharedPreferences.OnSharedPreferenceChangeListener {

  public static final int defaultValue = 0;

  @Override
  public final void l0() {
    k0();
    PreferenceScreen preferenceScreen = t0.g;
    // Remove every preference from the screen
    synchronized (preferenceScreen) {
      ArrayList preferences = preferenceScreen.h0;
      // The loop runs the starting size times but always removes index 0, so each pass takes the
      // current first item until the screen is empty.
      for (int i = preferences.size() - 1; i >= 0; i--) {
        preferenceScreen.J((Preference) preferences.get(0));
      }
    }
    preferenceScreen.o();
    k0();
    preferenceScreen = t0.g;
    SharedPreferences sharedPreferences =
        Z().getSharedPreferences("UNFOLLOW_TODAY_PREF", Context.MODE_PRIVATE);

    // Dynamic colours exist only from Android 12 (API 31), so the switch is removed below it.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
      SwitchPreference switchPreference =
          (SwitchPreference) c(y(R.string.set_dynamic_colors));
      if (switchPreference != null) {
        preferenceScreen.J(switchPreference);
        preferenceScreen.o();
      }
    }
    ListPreference themeLP = (ListPreference) c(y(R.string.set_theme_choice));
    List<String> entries = Arrays.asList(x().getStringArray(R.array.settings_theme));
    CharSequence[] arrayEntries = entries.toArray(new CharSequence[0]);
    // Values are the enum names in declaration order, and the labels come from
    // R.array.settings_theme. The array must have the same count and order as ThemeHelper.themes.
    CharSequence[] arrayValues =
        new CharSequence[today.unfollow.android.helper.ThemeHelper.themes.values().length];
    int k = 0;
    int selectedValue = 0;
    // Falls back to "daynight" when nothing is stored. A stored name that matches no enum constant
    // leaves index 0 selected.
    String selectedTheme =
        sharedPreferences.getString(y(R.string.set_theme_choice), "daynight");
    for (ThemeHelper.themes theme : ThemeHelper.themes.values()) {
      arrayValues[k] = theme.name();
      if (selectedTheme.compareTo(theme.name())==0)
        selectedValue=k;
      k++;
    }
    if (themeLP!=null) {
      themeLP.I(arrayEntries);
      themeLP.m0= arrayValues;
      themeLP.K(selectedValue);
    }
    Preference adsPreference = c("ads_settings");
    if (adsPreference != null) {
      // The click handler is attached only while ad-free is inactive.
      if (!MainActivity.adFreeActive) {
        adsPreference.x = new b_2(16, this);
      } else {
        adsPreference.B();
      }
    }
  }

  @Override
  public final void Q() {
    Z = true;
    PreferenceManager preferenceManager = t0.g.u;
    (preferenceManager != null ? preferenceManager.b() : null)
        .unregisterOnSharedPreferenceChangeListener(this);
  }

  @Override
  public final void R() {
    Z = true;
    PreferenceManager preferenceManager = t0.g.u;
    (preferenceManager != null ? preferenceManager.b() : null)
        .registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    SharedPreferences.Editor editor =
        Z().getSharedPreferences("UNFOLLOW_TODAY_PREF", Context.MODE_PRIVATE).edit();
    // Only the theme key is copied. Any other key applies an empty edit.
    if (key.compareTo(y(R.string.set_theme_choice)) == 0) {
      ListPreference ListPreference = (ListPreference) c(y(R.string.set_theme_choice));
      if (ListPreference != null) {
        editor.putString(y(R.string.set_theme_choice), ListPreference.n0);
        String theme = ListPreference.n0;
        if ("light".equals(theme)) {
          AppCompatDelegate.A(AppCompatDelegate.MODE_NIGHT_NO);
        } else if ("dark".equals(theme)) {
          AppCompatDelegate.A(AppCompatDelegate.MODE_NIGHT_YES);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          AppCompatDelegate.A(
              AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        } else {
          AppCompatDelegate.A(
              AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY);
        }
      }
    }
    editor.apply();
  }
}
