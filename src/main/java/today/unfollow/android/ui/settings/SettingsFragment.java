/*
 * Builds the settings screen from root_preferences and keeps the theme choice in step with the
 * "UNFOLLOW_TODAY_PREF" store. onCreatePreferences removes the dynamic-colors switch below Android
 * 12 and fills the theme list from the ThemeHelper.themes constants. It also wires the ads entry
 * or hides it when ad-free mode is active. The change listener is registered in onResume and
 * removed in onPause, so changes are handled only while the screen is resumed. A theme change is
 * copied into the private store and applied at once.
 */
package today.unfollow.android.ui.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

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
import today.unfollow.android.UiCallbacks;
import today.unfollow.android.helper.ThemeHelper;

public class SettingsFragment extends PreferenceFragmentCompat
    implements SharedPreferences.OnSharedPreferenceChangeListener {

  public static final int defaultValue = 0;

  @Override
  public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    addPreferencesFromResource(R.xml.root_preferences);
    PreferenceScreen preferenceScreen = getPreferenceScreen();
    // Remove every preference from the screen
    synchronized (preferenceScreen) {
      int preferences = preferenceScreen.getPreferenceCount();
      // Each pass removes index 0, so the loop empties the screen after as many passes as there
      // were preferences at the start; i only counts.
      for (int i = preferences - 1; i >= 0; i--) {
        preferenceScreen.removePreference(preferenceScreen.getPreference(0));
      }
    }
    // Loading a second time on the emptied screen leaves exactly one copy of each preference from
    // the resource.
    addPreferencesFromResource(R.xml.root_preferences);
    preferenceScreen = getPreferenceScreen();
    SharedPreferences sharedPreferences =
        requireContext().getSharedPreferences("UNFOLLOW_TODAY_PREF", Context.MODE_PRIVATE);

    // The switch is removed only below API level S (31); on newer devices it stays.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
      SwitchPreference switchPreference =
          findPreference(getString(R.string.set_dynamic_colors));
      if (switchPreference != null) {
        preferenceScreen.removePreference(switchPreference);
      }
    }
    ListPreference themeLP = findPreference(getString(R.string.set_theme_choice));
    // Display labels come from settings_theme and values from the enum names, in declaration
    // order, so the array and the enum must list themes in the same order and number.
    List<String> entries = Arrays.asList(getResources().getStringArray(R.array.settings_theme));
    CharSequence[] arrayEntries = entries.toArray(new CharSequence[0]);
    CharSequence[] arrayValues =
        new CharSequence[today.unfollow.android.helper.ThemeHelper.themes.values().length];
    int k = 0;
    int selectedValue = 0;
    // The stored value defaults to "daynight". If it matches no enum name, selectedValue stays 0
    // and the first theme is shown as selected.
    String selectedTheme =
        sharedPreferences.getString(getString(R.string.set_theme_choice), "daynight");
    for (ThemeHelper.themes theme : ThemeHelper.themes.values()) {
      arrayValues[k] = theme.name();
      // For example, a stored value equal to the third constant's name sets selectedValue to 2.
      if (selectedTheme.compareTo(theme.name())==0)
        selectedValue=k;
      k++;
    }
    if (themeLP!=null) {
      themeLP.setEntries(arrayEntries);
      themeLP.setEntryValues(arrayValues);
      themeLP.setValueIndex(selectedValue);
    }
    Preference adsPreference = findPreference("ads_settings");
    if (adsPreference != null) {
      // The click handler is attached only while ad-free mode is off. Otherwise the entry is
      // hidden and gets no handler.
      if (!MainActivity.adFreeActive) {
        adsPreference.setOnPreferenceClickListener(new UiCallbacks(16, this));
      } else {
        adsPreference.setVisible(false);
      }
    }
  }

  @Override
  public final void onPause() {
    super.onPause();
    // Unregistering here pairs with the registration in onResume, so no change is handled while
    // paused.
    PreferenceManager preferenceManager = getPreferenceScreen().getPreferenceManager();
    (preferenceManager != null ? preferenceManager.getSharedPreferences() : null)
        .unregisterOnSharedPreferenceChangeListener(this);
  }

  @Override
  public final void onResume() {
    super.onResume();
    PreferenceManager preferenceManager = getPreferenceScreen().getPreferenceManager();
    (preferenceManager != null ? preferenceManager.getSharedPreferences() : null)
        .registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    SharedPreferences.Editor editor =
        requireContext().getSharedPreferences("UNFOLLOW_TODAY_PREF", Context.MODE_PRIVATE).edit();
    // Only the theme key writes anything. Its current list value is copied into
    // "UNFOLLOW_TODAY_PREF", which is a different store from the preference manager's, and applied
    // as the night mode. For other keys the editor is applied with no changes.
    if (key.compareTo(getString(R.string.set_theme_choice)) == 0) {
      ListPreference themePreference = findPreference(getString(R.string.set_theme_choice));
      if (themePreference != null) {
        editor.putString(getString(R.string.set_theme_choice), themePreference.getValue());
        ThemeHelper.applyNightMode(themePreference.getValue());
      }
    }
    editor.apply();
  }
}
