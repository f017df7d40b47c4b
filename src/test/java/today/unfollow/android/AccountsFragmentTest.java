/*
 * Robolectric tests, with the main looper paused, that drive the main screen's account lists
 * against a local server. setUp resets static id caches and the database singleton, starts the
 * server, signs in, and pulls followers, following, muted and blocked accounts into the database.
 * open builds MainActivity once per test, selects a drawer item and returns the nav host's primary
 * fragment. Tests click rows, the calendar, the stats bar and the inactive search, then check the
 * fragment's list, view visibility, the stored collections and the server's own state. tearDown
 * closes any ad, takes the activity down through pause, stop and destroy, idles a second, then
 * stops the server.
 */
package today.unfollow.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.gms.ads.FullScreenAd;
import com.google.android.material.datepicker.MaterialDatePicker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import localx.LocalXServer;

import net.bralelor.unfollowtools.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import today.unfollow.android.api.Action;
import today.unfollow.android.api.refresh.RefreshFollowersFollowingV1;
import today.unfollow.android.api.refresh.RefreshMutedBlockedV1;
import today.unfollow.android.entity.BaseUser;
import today.unfollow.android.helper.ActionType;
import today.unfollow.android.helper.CollectionType;
import today.unfollow.android.helper.Helper;
import today.unfollow.android.helper.TwitterHelper;
import today.unfollow.android.sqlite.Sqlite;
import today.unfollow.android.sqlite.entities.TwitterUser;
import today.unfollow.android.sqlite.entities.UserCollection;
import today.unfollow.android.ui.accounts.AccountAdapter;
import today.unfollow.android.ui.accounts.AccountsFragment;

/** The account lists as the drawer opens them, for alice after a refresh from the local X server. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AccountsFragmentTest {
	/**
	 * Started fresh in setUp and stopped in tearDown, so no server state carries between tests.
	 */
	LocalXServer server;
	Context ctx;
	BaseUser alice;
	/**
	 * Kept so tearDown can take the activity down; stays null when a test never calls open.
	 */
	ActivityController<MainActivity> controller;
	/**
	 * Created lazily by open and then reused, so every drawer item opened in one test shares one
	 * activity.
	 */
	MainActivity main;

	@BeforeClass
	public static void processInBackground() {
		// A new process starts in the background; an earlier test class may have left this one in the foreground
		if (Looper.getMainLooper() != null) ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).setCurrentState(Lifecycle.State.CREATED);
	}

	@Before
	public void setUp() throws Exception {
		// Each test is a new process: no cached ids, the database of this test's own data folder
		TwitterHelper.cachedFollowerIds = TwitterHelper.cachedFollowingIds = TwitterHelper.cachedWhitelistIds = null;
		Sqlite.instance = null;
		// Order matters: the server must run before signIn, and refresh then fills the database so
		// every test opens with the same stored lists.
		server = TestHost.server();
		ctx = RuntimeEnvironment.getApplication();
		TestHost.osStart();
		alice = TestHost.signIn(server, "alice");
		refresh();
	}

	@After
	public void tearDown() {
		// Closes any interstitial still showing so it cannot carry into the next test.
		FullScreenAd.closeShowing();
		// The app goes to the background, as it does between launches (the process lifecycle outlives a test)
		if (controller != null) controller.pause().stop().destroy();
		// A simulated second lets tasks posted during teardown run while the server is still up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		server.stop();
	}

	/**
	 * Fetches followers and following, then syncs muted and blocked accounts, storing the results;
	 * tests call it again after changing server state so the stored lists follow.
	 */
	void refresh() {
		RefreshFollowersFollowingV1.refreshFollowersAndFollowing(ctx, alice);
		RefreshMutedBlockedV1.syncMutedBlocked(ctx, alice);
	}

	/**
	 * The first call builds and sets up MainActivity through the controller; later calls reuse it.
	 * Selecting the menu item navigates, settle runs pending work, and the nav host's primary
	 * navigation fragment is the one just shown; the cast fails if that destination is not an
	 * AccountsFragment.
	 */
	AccountsFragment open(int item) throws Exception {
		if (main == null) main = (controller = Robolectric.buildActivity(MainActivity.class).setup()).get();
		main.binding.navView.getMenu().performIdentifierAction(item, 0);
		TestHost.settle();
		return (AccountsFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_content_main)
				.getChildFragmentManager().getPrimaryNavigationFragment();
	}

	/**
	 * Collects the user_id of each entry in the fragment's accounts, in list order; an entry that
	 * is not a TwitterUser fails the cast.
	 */
	static List<String> ids(AccountsFragment f) {
		List<String> ids = new ArrayList<>();
		for (Object u : f.accounts) ids.add(((TwitterUser) u).user_id);
		return ids;
	}

	/**
	 * Returns the bound view holder at that adapter position, or null when that row is not laid
	 * out, e.g. scrolled off screen.
	 */
	static AccountAdapter.AccountViewHolder row(AccountsFragment f, int position) {
		return (AccountAdapter.AccountViewHolder) f.binding.accountList.findViewHolderForAdapterPosition(position);
	}

	/**
	 * Reads the latest stored collection of that type for the signed-in user from the database,
	 * which is what the app saved rather than what the server holds.
	 */
	long[] stored(CollectionType type) throws Exception {
		return new UserCollection(ctx, type).findLatestByUser(alice).user_ids;
	}

	@Test
	public void eachDrawerItemListsItsAccounts() throws Exception {
		// Two changes to the server's relations, stored by the refresh below, give the unfollow
		// and follow history lists one entry each.
		server.state.unfollow("9102", "9100");
		server.state.follow("9104", "9100");
		refresh();
		int[] items = {R.id.nav_no_follow_back, R.id.nav_unfollow, R.id.nav_fan, R.id.nav_follow, R.id.nav_mutual_friends,
				R.id.nav_muted, R.id.nav_blocked, R.id.nav_whitelist, R.id.nav_inactive};
		// Expected ids per drawer item, in the same order as items; the fragment's ids are sorted
		// before comparing because its order is not checked. The whitelist and inactive lists
		// start empty.
		String[][] expected = {{"9102"}, {"9102"}, {"9103", "9107"}, {"9104"}, {"9101", "9104", "9105"}, {"9105"}, {"9106"}, {}, {}};
		for (int i = 0; i < items.length; i++) {
			AccountsFragment f = open(items[i]);
			List<String> got = ids(f);
			got.sort(null);
			assertEquals(Arrays.asList(expected[i]), got);
			boolean empty = expected[i].length == 0;
			// An empty list shows the no-accounts text and hides the stats card; a non-empty one
			// does the opposite.
			assertEquals(empty ? View.VISIBLE : View.GONE, f.binding.noAccounts.getVisibility());
			assertEquals(empty ? View.GONE : View.VISIBLE, f.binding.statsBar.card.getVisibility());
		}
		// Users missing from the local table were looked up on the server and stored
		assertEquals(1, new TwitterUser(ctx).findUsersByIds(new long[] {9106}).size());
		// The history types prefix the date (no range chosen: today)
		AccountsFragment unfollowers = open(R.id.nav_unfollow);
		String header = unfollowers.binding.statsBar.messageText.getText().toString();
		// The count at the end is 1 because one unfollow was recorded before the refresh.
		assertTrue(header, header.startsWith("On ") && header.endsWith("1 unfollower"));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextHundred() throws Exception {
		// Stores 150 non-fan ids, each with a user row, so the list needs more than one page.
		UserCollection nonfans = new UserCollection(CollectionType.NONFAN);
		nonfans.account_id = alice.userId;
		nonfans.user_ids = new long[150];
		for (int i = 0; i < 150; i++) {
			TwitterUser u = new TwitterUser();
			// Writes the id into the array and uses the same value as the user's string id, giving
			// 1000 through 1149.
			u.user_id = String.valueOf(nonfans.user_ids[i] = 1000 + i);
			u.user = new TwitterUser.User();
			new TwitterUser(ctx).saveUser(u);
		}
		new UserCollection(ctx, CollectionType.NONFAN).save(nonfans);
		AccountsFragment f = open(R.id.nav_no_follow_back);
		// The first page holds 100 accounts; scrolling far past the end triggers the next load,
		// which brings in the remaining 50.
		assertEquals(100, f.accounts.size());
		f.binding.accountList.scrollBy(0, 1_000_000);
		TestHost.settle();
		assertEquals(150, f.accounts.size());
	}

	@Test
	public void datesPickedInTheCalendarReloadTheHistory() throws Exception {
		server.state.unfollow("9102", "9100");
		refresh();
		AccountsFragment f = open(R.id.nav_unfollow);
		f.binding.calendar.performClick();
		TestHost.settle();
		// Confirms the picker with its default selection, which the next two checks expect to run
		// from the start of this month to today, both in UTC milliseconds.
		f.datePicker.requireDialog().findViewById(com.google.android.material.R.id.confirm_button).performClick();
		TestHost.settle();
		assertEquals(MaterialDatePicker.thisMonthInUtcMilliseconds(), (long) f.startDate);
		assertEquals(MaterialDatePicker.todayInUtcMilliseconds(), (long) f.endDate);
		String start = Helper.formatDateShort(Helper.formatDateTime(new Date(f.startDate)));
		String header = f.binding.statsBar.messageText.getText().toString();
		// The header must contain the formatted start date and equal getCountLabel, showing the
		// label was rebuilt from the picked range.
		assertTrue(header, header.contains(start) && header.equals(f.getCountLabel()));
	}

	@Test
	@Config(qualifiers = "de") // X's dates are English whatever the device's language
	public void inactiveSearchListsSilentAccounts() throws Exception {
		// Gives three accounts a recent tweet so the search can tell them from accounts that
		// posted nothing.
		for (String id : new String[] {"9101", "9102", "9105"}) server.state.tweet(id, "still here");
		AccountsFragment f = open(R.id.nav_inactive);
		f.binding.inactiveSearch.performClick();
		// The loader shows as soon as the search starts, before any work has run.
		assertEquals(View.VISIBLE, f.binding.inactiveLoader.getVisibility());
		List<WorkInfo> work = null;
		// Polls up to 20 times, settling between tries, until the work tagged with the user id
		// finishes; work.get(0) assumes at least one entry exists.
		for (int i = 0; i < 20; i++, TestHost.settle()) {
			work = WorkManager.getInstance(ctx).getWorkInfosByTag("WORKER_SEARCH_INACTIVE" + alice.userId).get();
			if (work.get(0).getState().isFinished()) break;
		}
		assertEquals(WorkInfo.State.SUCCEEDED, work.get(0).getState());
		// One more settle lets the fragment read the result; afterwards a single account is listed
		// and the search button is visible again.
		TestHost.settle();
		assertEquals(Arrays.asList("9104"), ids(f));
		assertEquals(View.VISIBLE, f.binding.inactiveSearch.getVisibility());
	}

	@Test
	public void rowActionsChangeTheServer() throws Exception {
		// Each drawer item is paired with the user at the same index in users; clicking that row's
		// action button performs the list's own action and hides the button.
		int[] items = {R.id.nav_no_follow_back, R.id.nav_fan, R.id.nav_muted, R.id.nav_blocked};
		String[] users = {"9104", "9103", "9105", "9106"};
		for (int i = 0; i < items.length; i++) {
			AccountsFragment f = open(items[i]);
			// Position is found by id because list order is not fixed; row returns null if that
			// row is not on screen.
			int position = ids(f).indexOf(users[i]);
			row(f, position).binding.actionButton.performClick();
			TestHost.settle();
			assertEquals(View.INVISIBLE, row(f, position).binding.actionButton.getVisibility());
		}
		// After the four actions the server's following list is exactly these accounts in this
		// order, muted and blocked are empty, and the stored non-fan and muted collections are
		// empty too.
		assertEquals(Arrays.asList("9103", "9105", "9101", "9102"), server.state.following("9100"));
		assertTrue(server.state.muted("9100").isEmpty() && server.state.blocked("9100").isEmpty());
		assertEquals(0, stored(CollectionType.NONFAN).length);
		assertEquals(0, stored(CollectionType.MUTED).length);
	}

	@Test
	public void muteAndBlockThroughActionReachTheServer() throws Exception {
		TwitterUser carol = new TwitterUser();
		carol.user_id = "9102";
		carol.user = new TwitterUser.User();
		// Acts outside any screen; the checks show both the server's lists and the stored blocked
		// collection now include the account.
		Action.performAction(ctx, alice.userId, carol, ActionType.MUTE_ACTION, null);
		Action.performAction(ctx, alice.userId, carol, ActionType.BLOCK_ACTION, null);
		assertEquals(Arrays.asList("9102", "9105"), server.state.muted("9100"));
		assertEquals(Arrays.asList("9102", "9106"), server.state.blocked("9100"));
		assertTrue(Arrays.stream(stored(CollectionType.BLOCKED)).anyMatch(id -> id == 9102));
	}

	@Test
	public void followAndUnfollowThroughActionMoveTheAccountBetweenTheCachedLists() throws Exception {
		open(R.id.nav_fan); // alice is the current user
		TwitterUser grace = new TwitterUser(), bob = new TwitterUser();
		grace.user_id = "9106"; // follows nobody
		bob.user_id = "9101"; // a mutual
		// Both share one empty User object; only the ids matter to these actions.
		grace.user = bob.user = new TwitterUser.User();
		Action.performAction(ctx, alice.userId, grace, ActionType.FOLLOW_ACTION, null);
		Action.performAction(ctx, alice.userId, bob, ActionType.UNFOLLOW_ACTION, null);
		// After one follow and one unfollow, the stored mutual, non-fan and fan collections are
		// compared sorted, since stored order is not fixed.
		assertEquals("[9102, 9105]", Arrays.toString(Arrays.stream(stored(CollectionType.MUTUAL)).sorted().toArray()));
		assertEquals("[9104, 9106]", Arrays.toString(Arrays.stream(stored(CollectionType.NONFAN)).sorted().toArray()));
		assertEquals("[9101, 9103, 9107]", Arrays.toString(Arrays.stream(stored(CollectionType.FAN)).sorted().toArray()));
	}

	@Test
	public void rateLimitedUnfollowMarksTheRowAndWarns() throws Exception {
		// A zero budget for that endpoint makes the server refuse unfollows, so the click below
		// hits the rate limit.
		server.state.setBudget("friendships/destroy", 0);
		AccountsFragment f = open(R.id.nav_no_follow_back);
		row(f, 0).binding.actionButton.performClick();
		TestHost.settle();
		// The entry is marked ERROR, its button disabled, a toast with the limit text appears, and
		// the server still shows the account as followed.
		assertEquals(TwitterUser.StatusActionType.ERROR, ((TwitterUser) f.accounts.get(0)).status);
		assertFalse(row(f, 0).binding.actionButton.isEnabled());
		assertEquals(ctx.getString(R.string.toast_limit_unfollow), ShadowToast.getTextOfLatestToast());
		assertTrue(server.state.following("9100").contains("9104"));
	}

	@Test
	public void flagPutsAnAccountOnTheWhitelistAndTakesItOff() throws Exception {
		AccountsFragment f = open(R.id.nav_no_follow_back);
		// Flagging the first row stores that one id as the whole whitelist and hides the row's
		// action button; on the whitelist item, flagging it again leaves the stored whitelist
		// empty.
		row(f, 0).binding.actionWhiteList.performClick();
		TestHost.settle();
		assertArrayEquals(new long[] {9104}, stored(CollectionType.WHITELIST));
		assertEquals(View.INVISIBLE, row(f, 0).binding.actionButton.getVisibility());
		f = open(R.id.nav_whitelist);
		assertEquals(Arrays.asList("9104"), ids(f));
		row(f, 0).binding.actionWhiteList.performClick();
		TestHost.settle();
		assertEquals(0, stored(CollectionType.WHITELIST).length);
	}

	@Test
	public void avatarOpensTheProfileOnX() throws Exception {
		AccountsFragment f = open(R.id.nav_no_follow_back);
		row(f, 0).binding.avatar.performClick();
		// Clicking the avatar starts an ACTION_VIEW intent whose data is that account's profile
		// link.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://x.com/erin", intent.getDataString());
	}

	@Test
	public void tweetMyStatsPostsTheCountOnX() throws Exception {
		AccountsFragment f = open(R.id.nav_no_follow_back);
		// Opens a confirmation dialog; its positive button sends the post, and after settling a
		// success toast shows.
		f.binding.statsBar.sendButton.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.settle();
		assertEquals(ctx.getString(R.string.toast_tweet_ok), ShadowToast.getTextOfLatestToast());
		// The server refuses a repeat of the user's last tweet: that is the one just sent
		assertNull(server.state.tweet("9100", "1 account does not follow me back via https://app.example"));
	}
}
