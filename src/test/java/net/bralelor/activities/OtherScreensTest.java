/*
 * Robolectric tests for the smaller screens: splash forwarding, the support report dialog, the
 * localization link, the social connection screen, the fragment host for settings and about, and
 * the interstitial splash. Each test builds an activity with setup(), drives it with clicks or
 * main-looper idling, then checks the next started intent, the finishing flag, or text pulled from
 * views. Tests that sign in start a local server through TestHost and stop it in finally, so a
 * failed assertion does not leave it running.
 */
package net.bralelor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.FullScreenAd;

import core.app.fragments.AboutFragment;

import java.time.Duration;
import java.util.Collections;

import localx.LocalXServer;

import net.bralelor.unfollowtools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import today.unfollow.android.MainActivity;
import today.unfollow.android.TestHost;
import today.unfollow.android.activity.LoginWebviewActivity;
import today.unfollow.android.ads.Interstitials;
import today.unfollow.android.api.refresh.RefreshWorker;
import today.unfollow.android.entity.BaseUser;
import today.unfollow.android.helper.CollectionType;
import today.unfollow.android.helper.CollectionTypeWorker;
import today.unfollow.android.sqlite.entities.RateLimitStatusWorker;
import today.unfollow.android.ui.settings.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
	/**
	 * Returns the class name of the next started activity, or its data string when the intent has
	 * no component, as for a link. Robolectric's getNextStartedActivity takes the intent off its
	 * queue, so each call sees the next one, and a null there throws here.
	 */
	private static String started(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		return next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString();
	}

	@Test
	public void splashForwardsToMainAndFinishes() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), started(splash));
		assertTrue(splash.isFinishing());
	}

	/**
	 * Builds a fresh support screen, clicks the report button, lets pending work finish via
	 * TestHost.settle, then flattens the latest dialog's text. Each call builds a new activity, so
	 * a second report reflects data stored in between.
	 */
	private static String report() throws Exception {
		Activity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
		support.findViewById(R.id.generate_report).performClick();
		TestHost.settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		return text(dialog.getWindow().getDecorView());
	}

	/**
	 * Depth-first walk: a TextView adds its text plus a newline and ends the descent, a ViewGroup
	 * concatenates its children's text in order, any other view adds nothing. E.g. a layout
	 * holding a title and a message yields "title\nmessage\n".
	 */
	private static String text(android.view.View v) {
		if (v instanceof TextView) return ((TextView) v).getText() + "\n";
		StringBuilder s = new StringBuilder();
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) s.append(text(((android.view.ViewGroup) v).getChildAt(i)));
		return s.toString();
	}

	@Test
	public void supportReportsTheStoredAccountAndItsRateLimits() throws Exception {
		// First report is taken before any sign-in, so it must show zero connections.
		assertTrue(report().contains("Connection: 0"));
		LocalXServer server = TestHost.server();
		try {
			BaseUser alice = TestHost.signIn(server, "alice");
			// Builds a worker record by hand for the signed-in account with one FOLLOW limit, 3
			// calls left and a reset 600 seconds from now, then stores it through insert.
			RefreshWorker rows = new RefreshWorker(RuntimeEnvironment.getApplication(), CollectionTypeWorker.FOLLOW_FOLLOWING);
			RateLimitStatusWorker limit = new RateLimitStatusWorker();
			limit.type = CollectionType.FOLLOW;
			limit.created_at = new java.util.Date();
			limit.rate_limit_status = new RateLimitStatusWorker.RateLimit();
			limit.rate_limit_status.remaining = 3;
			limit.rate_limit_status.reset_time_in_seconds = (int) (System.currentTimeMillis() / 1000 + 600);
			rows.account_id = alice.userId;
			rows.rate_limit_status_worker_list = Collections.singletonList(limit);
			rows.insert(rows);
			String report = report();
			assertTrue(report, report.contains(alice.account.i() + " - "));
			assertTrue(report, report.contains("Connection: 1"));
			assertTrue(report, report.contains("Limits: 1"));
			// The 3 before the slash is the remaining count set on the record above.
			assertTrue(report, report.contains("Followers: 3/15"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void localizationOpensTheTranslationProject() {
		Activity a = Robolectric.buildActivity(LocalizationActivity.class).setup().get();
		a.findViewById(R.id.localization_button).performClick();
		// Only the path is checked, so the host of the started link can change without breaking
		// this test.
		assertTrue(started(a).contains("/glotpress/projects/"));
	}

	@Test
	public void socialConnectionLogsInOrGoesOnWhenConnected() throws Exception {
		// With no signed-in account the screen stays open and its login button starts the web
		// login.
		Activity a = Robolectric.buildActivity(SocialConnectionActivity.class).setup().get();
		assertFalse(a.isFinishing());
		a.findViewById(R.id.login_twitter_button).performClick();
		assertEquals(LoginWebviewActivity.class.getName(), started(a));
		LocalXServer server = TestHost.server();
		try {
			TestHost.signIn(server, "alice");
			// Built again after signing in: with an account present the screen forwards to the
			// main activity at startup and finishes.
			a = Robolectric.buildActivity(SocialConnectionActivity.class).setup().get();
			assertEquals(MainActivity.class.getName(), started(a));
			assertTrue(a.isFinishing());
		} finally {
			server.stop();
		}
	}

	/**
	 * Starts the menu host with the tag as both fragment tag and title, idles the main looper so
	 * the fragment transaction commits, checks the action bar title, then returns the fragment
	 * added under that tag, or null if none was.
	 */
	private static Fragment host(String tag) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuFragmentActivity.class)
				.putExtra("fragment_tag", tag).putExtra("fragment_title", tag);
		MenuFragmentActivity a = Robolectric.buildActivity(MenuFragmentActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(tag, a.getSupportActionBar().getTitle());
		return a.getSupportFragmentManager().findFragmentByTag(tag);
	}

	@Test
	public void menuFragmentHostsSettingsAndAbout() {
		assertTrue(host("SETTINGS") instanceof SettingsFragment);
		Fragment about = host("ABOUT");
		assertTrue(about instanceof AboutFragment);
		// A non-empty version text shows the about view was inflated and filled in.
		assertTrue(((TextView) about.getView().findViewById(R.id.version)).getText().length() > 0);
	}

	@Test
	public void interstitialSplashShowsTheInterstitialAndEndsWhenItIsClosed() {
		InterstitialAdsSplash splash = Robolectric.buildActivity(InterstitialAdsSplash.class).setup().get();
		// Moves the clock 300 ms forward and runs what that posted; the ad must then be showing
		// while the splash stays open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(FullScreenAd.showing);
		assertTrue(Interstitials.adShowing);
		assertFalse(splash.isFinishing());
		// Closing the ad must clear the showing flag and make the splash finish.
		FullScreenAd.closeShowing();
		assertFalse(Interstitials.adShowing);
		assertTrue(splash.isFinishing());
	}
}
