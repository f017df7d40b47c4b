/*
 * Exercises MainActivity end to end under Robolectric against a local X server: before each test
 * the server starts, an OS start is simulated and alice signs in; after it the server stops and
 * TestHost.leave runs. Tests build the activity with main(), which also settles pending work, then
 * check the drawer header, badges, progress bar, dialogs, toasts, WorkManager queues and the
 * intents the activity started. next() reduces the last started intent to a class name or an
 * action so it can be compared with MAIN and LOGIN. Collections, fetch pages and preferences are
 * written to the app's storage before the activity is built, because the activity reads them when
 * it starts.
 */
package today.unfollow.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkManager;

import java.time.Duration;
import java.util.Date;

import localx.LocalXServer;

import net.bralelor.unfollowtools.R;
import net.socialhub.http.HttpException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import today.unfollow.android.api.refresh.RefreshWorker;
import today.unfollow.android.entity.BaseUser;
import today.unfollow.android.helper.CollectionType;
import today.unfollow.android.helper.CollectionTypeWorker;
import today.unfollow.android.helper.Helper;
import today.unfollow.android.helper.TwitterHelper;
import today.unfollow.android.job.RefreshFollowersFollowingWorker;
import today.unfollow.android.sqlite.entities.UserCollection;
import today.unfollow.android.sqlite.entities.UserFetch;

/** The main screen from the app's start with alice signed in against the local X server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Expected results of next(): the main screen's and the login screen's class names.
	 */
	private static final String MAIN = MainActivity.class.getName();
	private static final String LOGIN = "today.unfollow.android.activity.LoginWebviewActivity";
	private final Application app = RuntimeEnvironment.getApplication();
	private LocalXServer server;
	private BaseUser alice;

	@Before
	public void start() throws Exception {
		server = TestHost.server();
		TestHost.osStart();
		alice = TestHost.signIn(server, "alice");
	}

	@After
	public void stop() throws Exception {
		server.stop();
		TestHost.leave();
	}

	/**
	 * A null intent is a plain launcher start; settling afterwards lets the start's background
	 * work and server answers reach the views.
	 */
	private MainActivity main(Intent intent) throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		TestHost.settle();
		return activity;
	}

	/** The last screen the activity asked for: its class, or the action of an intent for the system. */
	private static String next(Activity activity) {
		// Robolectric removes the intent from its queue, so each call consumes one started screen.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Explicit intents give their class name; implicit ones, such as a chooser or store link,
		// give their action.
		return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences("UNFOLLOW_TODAY_PREF", Context.MODE_PRIVATE);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the count label of each drawer item in a fixed order and joins them with spaces, e.g.
	 * "1 2 3 4 5 6 7 0 0" for the first badge test.
	 */
	private static String badges(MainActivity a) {
		StringBuilder s = new StringBuilder();
		for (int item : new int[] {R.id.nav_no_follow_back, R.id.nav_fan, R.id.nav_mutual_friends, R.id.nav_inactive,
				R.id.nav_muted, R.id.nav_blocked, R.id.nav_whitelist, R.id.nav_follow, R.id.nav_unfollow})
			s.append(s.length() > 0 ? " " : "").append(text(a.binding.navView.getMenu().findItem(item).getActionView(), R.id.notif_count));
		return s.toString();
	}

	/**
	 * Stores a collection of size zero-valued ids for alice; the badge tests show only its length
	 * is counted.
	 */
	private void store(CollectionType type, int size) throws Exception {
		UserCollection c = new UserCollection(type);
		c.account_id = alice.userId;
		c.user_ids = new long[size];
		// The instance built with the context does the saving; the first one is just the row.
		new UserCollection(app, type).save(c);
	}

	@Test
	public void launcherOpensTheDrawerWithHeaderDestinationsAndRefreshWorks() throws Exception {
		// The launcher's splash forwards straight to the main screen.
		Activity splash = Robolectric.buildActivity(net.bralelor.activities.SplashActivity.class).setup().get();
		assertEquals(MAIN, next(splash));
		// The rename happens on the server before start, so only the start's verification can
		// bring it into the header.
		server.state.user(alice.userId).name = "Alice Renamed"; // verifyAccount at start brings it to the header
		MainActivity a = main(null);
		View header = a.binding.navView.getHeaderView(0);
		// Verification answers asynchronously, so this polls up to 20 settles; the assertion after
		// it reports a header still showing the old name.
		for (int i = 0; i < 20 && !"Alice Renamed".equals(text(header, R.id.name)); i++) TestHost.settle();
		assertEquals("Alice Renamed", text(header, R.id.name));
		assertEquals("alice", text(header, R.id.user_name));
		// Header counts come from the server's data for alice.
		assertEquals("5", text(header, R.id.followers_count));
		assertEquals("4", text(header, R.id.following_count));
		assertEquals("1520", text(header, R.id.tweets_count));
		WorkManager work = WorkManager.getInstance(app);
		// Each unique work name is suffixed with the account id, and exactly one work is queued
		// under each.
		assertEquals(1, work.getWorkInfosForUniqueWork("WORKER_REFRESH_FOLLOW_UNFOLLOW" + alice.userId).get().size());
		assertEquals(1, work.getWorkInfosForUniqueWork("WORKER_REFRESH_MUTED_BLOCKED" + alice.userId).get().size());
		int[] destinations = {R.id.nav_no_follow_back, R.id.nav_unfollow, R.id.nav_fan, R.id.nav_follow,
				R.id.nav_mutual_friends, R.id.nav_muted, R.id.nav_inactive, R.id.nav_blocked, R.id.nav_whitelist,
				R.id.nav_stats};
		// Every destination is opened from the drawer and must then be the nav controller's
		// current one.
		for (int id : destinations) {
			a.binding.navView.getMenu().performIdentifierAction(id, 0);
			TestHost.settle();
			assertEquals(id, Navigation.findNavController(a, R.id.nav_host_fragment_content_main).getCurrentDestination().getId());
		}
	}

	@Test
	public void badgesCountTheStoredCollectionsAndFollowRefreshes() throws Exception {
		CollectionType[] types = {CollectionType.NONFAN, CollectionType.FAN, CollectionType.MUTUAL, CollectionType.INACTIVE,
				CollectionType.MUTED, CollectionType.BLOCKED, CollectionType.WHITELIST};
		// Sizes 1 to 7 follow the type order, which matches the first seven badges; follow and
		// unfollow stay 0.
		for (int i = 0; i < types.length; i++) store(types[i], i + 1);
		MainActivity a = main(null);
		assertEquals("1 2 3 4 5 6 7 0 0", badges(a)); // no follower came or went today

		// Muted grows to 8, and the local refresh broadcast with ARG_REFRESH_MENU recounts, so
		// only the fifth badge changes.
		store(CollectionType.MUTED, 8);
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("RECEIVE_REFRESH_ACTION").putExtra("ARG_REFRESH_MENU", true));
		TestHost.settle();
		assertEquals("1 2 3 4 8 6 7 0 0", badges(a));
	}

	@Test
	public void progressShowsWhileARefreshRunsAndHidesWhenItEnds() throws Exception {
		RefreshWorker worker = new RefreshWorker(app, CollectionTypeWorker.FOLLOW_FOLLOWING);
		RefreshWorker row = new RefreshWorker();
		row.account_id = alice.userId;
		// The inserted worker row's id links the fetched page to that refresh run.
		long id = worker.insert(row);
		UserFetch page = new UserFetch(CollectionType.FOLLOW);
		page.account_id = alice.userId;
		page.fetch_work_id = id;
		page.user_ids = new long[] {101, 102};
		page.fetch_work_finished = true;
		// A finished follow page with no following page yet leaves the refresh in progress.
		new UserFetch(app, CollectionType.FOLLOW).save(page); // no page of following yet
		MainActivity a = main(null);
		assertEquals(View.VISIBLE, a.binding.progressLayout.getVisibility());
		// 2 fetched ids of 5 followers: 2 × 100 / 5 = 40.
		assertEquals("40%", a.binding.progressText.getText().toString()); // 2 of alice's 5 followers

		// The same page saved again as following completes both sides, and the refresh broadcast
		// then hides the progress.
		page.collection_type = CollectionType.FOLLOWING;
		new UserFetch(app, CollectionType.FOLLOWING).save(page);
		app.sendBroadcast(new Intent("INTENT_TWITTER_REFRESH").putExtra("RECEIVE_TWITTER_REFRESH", true).setPackage(app.getPackageName()));
		TestHost.settle();
		assertEquals(View.GONE, a.binding.progressLayout.getVisibility());
	}

	@Test
	public void failedVerificationOffersANewLogin() throws Exception {
		// The server rejects alice's session, so the start's verification fails with an answer and
		// the dialog names alice.
		server.state.revokeSessions(alice.userId);
		MainActivity a = main(null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.ad_outdated_token, "alice"), text(dialog.getWindow().getDecorView(), android.R.id.message));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LOGIN, next(a));
		// Clearing the dialog record lets the next check see only dialogs made after this point.
		ShadowDialog.reset();
		server.stop(); // no answer: the session may still be good, no new login is asked
		main(null);
		// With the server stopped no dialog at all appears.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void sessionErrorOffersLoginAndAdsBroadcastShowsAnAd() throws Exception {
		MainActivity a = main(null);
		// A session error is broadcast for alice; its snackbar action opens the login and finishes
		// the main screen.
		TwitterHelper.broadcastTwitterError(app, alice, 5,
				new HttpException("{\"errors\":[{\"code\":32,\"message\":\"Could not authenticate you.\"}]}", null, null));
		TestHost.settle();
		View action = a.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action);
		action.performClick();
		assertEquals(LOGIN, next(a));
		assertTrue(a.isFinishing());

		// Even with the activity finishing, the ads broadcast still leads to a full-screen ad;
		// closeShowing returns true only if one was showing.
		app.sendBroadcast(new Intent("INTENT_TWITTER_START_ADS").putExtra("RECEIVE_TWITTER_START_ADS", true).setPackage(app.getPackageName()));
		TestHost.settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(com.google.android.gms.ads.FullScreenAd.closeShowing());
	}

	@Test
	public void deniedNotificationPermissionIsAskedAgain() throws Exception {
		MainActivity a = main(null);
		// Notification permission is requested at start; denying it triggers another request, told
		// apart by request code 3648.
		ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
		assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked.requestedPermissions[0]);
		a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals(3648, shadowOf(a).getLastRequestedPermission().requestCode);
	}

	@Test
	public void logoutMovesToTheNextAccountThenToTheLogin() throws Exception {
		// With bob also signed in, the first logout restarts the main screen for the remaining
		// account and the second opens the login; by then no current user is stored.
		TestHost.signIn(server, "bob");
		for (String after : new String[] {MAIN, LOGIN}) {
			MainActivity a = main(null);
			shadowOf(a).clickMenuItem(R.id.menu_logout);
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(after, next(a));
		}
		assertNull(prefs().getString("PREF_GET_CURRENT_USER", null));
	}

	@Test
	public void menuAndNewAppIndicatorOpenTheirScreens() throws Exception {
		MainActivity a = main(null);
		shadowOf(a).clickMenuItem(R.id.menu_share);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// Shared text must end with the store link for this package.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));
		shadowOf(a).clickMenuItem(R.id.menu_settings);
		assertEquals("today.unfollow.android.activity.SettingsActivity", next(a));
		shadowOf(a).clickMenuItem(R.id.menu_about);
		assertEquals("today.unfollow.android.activity.AboutActivity", next(a));
		a.binding.newAppIndicator.performClick();
		assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/details"));
	}

	@Test
	public void refreshNowRunsTheRefreshAtMostOnceIn15Minutes() throws Exception {
		MainActivity a = main(null);
		WorkManager work = WorkManager.getInstance(app);
		String tag = RefreshFollowersFollowingWorker.class.getName();
		// Earlier tests in the JVM may have queued works with this tag, so counts are taken
		// relative to this baseline.
		int works = work.getWorkInfosByTag(tag).get().size();
		shadowOf(a).clickMenuItem(R.id.menu_refresh);
		assertEquals(works + 1, work.getWorkInfosByTag(tag).get().size());
		// what the refresh writes when it ends (its worker's context is the first test's app: WorkManager is made once per JVM)
		prefs().edit().putString("PREF_LAST_REFRESH" + alice.userId, Helper.formatDateTime(new Date())).commit();
		// A refresh within the window shows the toast and queues no new work.
		shadowOf(a).clickMenuItem(R.id.menu_refresh);
		assertEquals(a.getString(R.string.data_already_updated), ShadowToast.getTextOfLatestToast());
		assertEquals(works + 1, work.getWorkInfosByTag(tag).get().size());
	}

	@Test
	public void accountSwitcherSwitchesAccountsAndAddsOne() throws Exception {
		TestHost.signIn(server, "bob");
		MainActivity a = main(null);
		// The header button opens the account list; 100 ms lets its visibility change run.
		a.binding.navView.getHeaderView(0).findViewById(R.id.action_button).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.VISIBLE, a.binding.accountActions.getVisibility());
		RecyclerView list = a.binding.accountList;
		assertEquals(2, list.getAdapter().getItemCount());
		for (int i = 0; i < 2; i++) {
			TextView row = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.button_selector);
			// The alice row is found by its label, since the list order is not assumed.
			if (row.getText().toString().equals("@alice")) row.performClick();
		}
		// Choosing alice stores her id as current and restarts the main screen.
		assertEquals(alice.userId, prefs().getString("PREF_GET_CURRENT_USER", null));
		assertEquals(MAIN, next(a));
		// The add-account toggle leads to the login.
		a.binding.accountToggle.performClick();
		assertEquals(LOGIN, next(a));
	}

	@Test
	public void unfollowersNoticeSwitchesAccountThenOpensTheList() throws Exception {
		TestHost.signIn(server, "bob");
		// The extra names alice while bob, signed in second, is stored; starting with it switches
		// the stored account to alice.
		MainActivity a = main(new Intent(app, MainActivity.class).putExtra("ARG_REFRESH_UNFOLLOWERS", alice.userId));
		assertEquals(alice.userId, prefs().getString("PREF_GET_CURRENT_USER", null));
		Intent restart;
		// Implicit intents are skipped until the explicit restart of the main screen appears.
		do restart = shadowOf(a).getNextStartedActivity(); while (restart.getComponent() == null);
		a = main(restart);
		// The restarted activity opens the unfollowers list directly.
		assertEquals(R.id.nav_unfollow, Navigation.findNavController(a, R.id.nav_host_fragment_content_main).getCurrentDestination().getId());
	}

	@Test
	public void withoutAValidStoredAccountTheLoginOpens() throws Exception {
		// With no stored current user, the login opens and the main screen finishes.
		prefs().edit().remove("PREF_GET_CURRENT_USER").commit();
		MainActivity a = main(null);
		assertEquals(LOGIN, next(a));
		assertTrue(a.isFinishing());
		// An id with no matching stored account is handled the same way as a missing one.
		prefs().edit().putString("PREF_GET_CURRENT_USER", "999").commit();
		a = main(null);
		assertEquals(LOGIN, next(a));
		assertTrue(a.isFinishing());
	}
}
