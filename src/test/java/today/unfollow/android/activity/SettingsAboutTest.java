/*
 * Checks the settings and about screens: the theme and dynamic-colour choices and how they apply,
 * the ads consent entry and the about screen's text. Each test builds its own SettingsActivity
 * through settings(); reset puts back the static state the tests change, because it would
 * otherwise carry into the next test.
 */
package today.unfollow.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import net.bralelor.unfollowtools.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import today.unfollow.android.MainActivity;
import today.unfollow.android.ui.settings.SettingsFragment;

/** The screens of the main menu's menu_settings and menu_about entries, started as those entries start them. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SettingsAboutTest {
	/**
	 * The same preferences file the app writes its settings into.
	 */
	SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("UNFOLLOW_TODAY_PREF", Context.MODE_PRIVATE);

	@After
	public void reset() {
		// The night mode is static and would otherwise stay dark for later tests.
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
		MainActivity.adFreeActive = false;
		// These properties steer the consent flow in the EEA test and must not reach the other
		// tests.
		System.clearProperty("consent.eea");
		System.clearProperty("consent.choice");
	}

	static SettingsFragment settings() {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The settings fragment is placed directly in the activity's content view.
		return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	@Test
	public void themeChoiceSetsNightModeAndIsStored() {
		SettingsFragment fragment = settings();
		assertTrue(fragment.findPreference(fragment.getString(R.string.set_dynamic_colors)).isVisible());

		ListPreference theme = fragment.findPreference(fragment.getString(R.string.set_theme_choice));
		theme.setValue("dark");
		// Choosing "dark" switches the app-wide night mode immediately, not only after a restart.
		assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
		assertEquals("dark", prefs.getString("set_theme_choice", null));
	}

	@Test
	public void storedThemeChoiceIsAppliedWhenTheAppStartsAgain() {
		((ListPreference) settings().findPreference("set_theme_choice")).setValue("dark");
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO); // a new process, another mode until the stored one is applied
		// Runs the application's start-up again, which must read the stored choice and set the
		// mode back to dark.
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// Only the night bits of uiMode are compared, since the other bits describe unrelated
		// settings.
		assertEquals(Configuration.UI_MODE_NIGHT_YES, activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
	}

	@Test
	public void dynamicColoursSwitchOverlaysActivitiesCreatedWhileOn() {
		SwitchPreference dynamic = settings().findPreference("set_dynamic_colors");
		// The overlay applies only to activities created after the switch is on, so one activity
		// is built before and one after.
		assertFalse(Robolectric.buildActivity(AboutActivity.class).setup().get().getTheme().toString().contains("DynamicColors"));
		dynamic.setChecked(true);
		assertTrue(Robolectric.buildActivity(AboutActivity.class).setup().get().getTheme().toString().contains("DynamicColors"));
	}

	@Test
	public void adsPrivacyInTheEeaShowsTheFormAndStoresTheChoice() {
		System.setProperty("consent.eea", "true");
		System.setProperty("consent.choice", "NON_PERSONALIZED");
		// With these properties set, the click shows the form and stores the choice as status 0.
		settings().findPreference("ads_settings").performClick();
		assertEquals(0, prefs.getInt("consent_status", -1));
	}

	@Test
	public void adsEntryOpensTheConsentFormOnlyForAFreeUser() {
		Preference ads = settings().findPreference("ads_settings");
		assertFalse(prefs.contains("consent_status"));
		// Without them, the click stores status 1.
		ads.performClick();
		assertEquals(1, prefs.getInt("consent_status", -1));

		MainActivity.adFreeActive = true;
		// For an ad-free user the entry is hidden.
		assertFalse(settings().findPreference("ads_settings").isVisible());
	}

	@Test
	public void aboutShowsVersionAndPrivacyAndUpCloses() {
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("Version 3.1.4 (139)", ((TextView) activity.findViewById(R.id.version)).getText().toString());
		assertEquals(activity.getString(R.string.label_privacy),
				((TextView) activity.findViewById(R.id.privacy_content)).getText().toString());
		// The up arrow in the action bar closes the screen.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
	}
}
