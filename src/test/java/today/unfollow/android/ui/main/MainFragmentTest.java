/*
 * Checks the home screen of MainActivity: the account card, the two refresh-status icons and the
 * list of past refresh runs. home() starts the activity, finds the start-destination fragment and
 * lays out the history list so its rows can be read. stop tears the activity down and forces the
 * process back to the background, so the next test starts again from the foreground transition.
 */
package today.unfollow.android.ui.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.work.WorkManager;

import java.util.TreeSet;

import localx.LocalXServer;

import net.bralelor.unfollowtools.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import today.unfollow.android.MainActivity;
import today.unfollow.android.TestHost;
import today.unfollow.android.api.refresh.RefreshFollowersFollowingV1;
import today.unfollow.android.api.refresh.RefreshMutedBlockedV1;
import today.unfollow.android.entity.BaseUser;
import today.unfollow.android.helper.Helper;
import today.unfollow.android.sqlite.entities.User;

/** Home (start destination): the account card, the refresh-status icons, the refresh history and the refresh broadcast. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainFragmentTest {
	LocalXServer server;
	BaseUser alice;
	ActivityController<MainActivity> main;

	@Before
	public void start() throws Exception {
		server = TestHost.server();
		TestHost.osStart();
		// Stores alice (id 9100 in the sample data) as the current account before the screen reads
		// it.
		alice = TestHost.signIn(server, "alice");
	}

	@After
	public void stop() throws Exception {
		main.pause().stop().destroy();
		// Resets the process lifecycle that ProcessLifecycleOwner keeps between tests, after the
		// activity is destroyed.
		TestHost.leave();
		server.stop();
	}

	MainFragment home() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = main.get();
		TestHost.settle();
		MainFragment home = (MainFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.nav_host_fragment_content_main).getChildFragmentManager().getFragments().get(0);
		// Without a measure and layout pass the RecyclerView creates no row views, and getChildAt
		// would return null. The raw 800 and 4000 carry no mode bits, so both are UNSPECIFIED
		// specs.
		home.binding.fetchHistory.measure(800, 4000);
		home.binding.fetchHistory.layout(0, 0, 800, 4000);
		return home;
	}

	static int icon(ImageView view) {
		// Identifies the icon by the drawable resource it was created from.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	static String text(MainFragment home, int row, int id) {
		return ((TextView) home.binding.fetchHistory.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheAccountItsRefreshWorksAndTheirHistory() throws Exception {
		// Runs both refreshes directly before the screen exists, so the home screen starts with
		// two finished runs.
		RefreshFollowersFollowingV1.refreshFollowersAndFollowing(RuntimeEnvironment.getApplication(), alice);
		RefreshMutedBlockedV1.syncMutedBlocked(RuntimeEnvironment.getApplication(), alice);
		MainFragment home = home();
		assertEquals("Alice Example", home.binding.name.getText().toString());
		assertEquals("alice", home.binding.userName.getText().toString());
		// Followers, following and tweet counts of alice in the sample data.
		assertEquals("5 4 1520", home.binding.followersCount.getText() + " " + home.binding.followingCount.getText()
				+ " " + home.binding.tweetsCount.getText());
		assertEquals(home.getString(R.string.updated_at, Helper.formatDateTime(new User(home.requireContext()).findByUserId("9100").updatedAt)),
				home.binding.updateDate.getText().toString());
		// Both icons show OK while the app's periodic refresh works are scheduled.
		assertEquals(R.drawable.baseline_ok_24, icon(home.binding.refresh1Enabled));
		assertEquals(R.drawable.baseline_ok_24, icon(home.binding.refresh2Enabled));

		assertEquals(View.GONE, home.binding.progressWorker.getVisibility());
		assertEquals(2, home.binding.fetchHistory.getAdapter().getItemCount());
		// A sorted set makes the check independent of the order the adapter lists the two runs in.
		TreeSet<String> rows = new TreeSet<>();
		for (int row = 0; row < 2; row++)
			rows.add(text(home, row, R.id.status) + " " + text(home, row, R.id.type1) + " " + text(home, row, R.id.account_count1)
					+ " " + text(home, row, R.id.type2) + " " + text(home, row, R.id.account_count2));
		assertEquals("[Finished Followers 5 accounts Following 4 accounts, Finished Muted 1 accounts Blocked 1 accounts]", rows.toString());
	}

	@Test
	public void refreshBroadcastsReloadTheCardAndTheHistory() throws Exception {
		MainFragment home = home();
		assertEquals(View.GONE, home.binding.progressWorker.getVisibility());
		// No refresh has run yet, so the history list is empty.
		assertEquals(0, home.binding.fetchHistory.getAdapter().getItemCount());

		// 9104 starts following alice, taking her from 5 to 6 followers.
		server.state.follow("9104", "9100");
		TestHost.signIn(server, "alice"); // the account lookup stores it and asks for a header refresh
		TestHost.settle();
		// The card reloaded from the header refresh that signIn asked for.
		assertEquals("6", home.binding.followersCount.getText().toString());

		// With the periodic works cancelled (still listed until pruned), a refresh run's broadcast shows both as
		// stopped and lists the run.
		WorkManager.getInstance(home.requireContext()).cancelAllWork().getResult().get();
		RefreshFollowersFollowingV1.refreshFollowersAndFollowing(RuntimeEnvironment.getApplication(), alice);
		TestHost.settle();
		// With the works cancelled, both icons switch to the error drawable once the refresh
		// broadcast arrives.
		assertEquals(R.drawable.baseline_error_24, icon(home.binding.refresh1Enabled));
		assertEquals(R.drawable.baseline_error_24, icon(home.binding.refresh2Enabled));
		// The single run made here is now listed.
		assertEquals(1, home.binding.fetchHistory.getAdapter().getItemCount());
	}
}
