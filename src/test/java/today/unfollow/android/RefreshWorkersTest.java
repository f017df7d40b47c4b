/*
 * Runs the app's two refresh workers for a signed-in account against the local X server and checks
 * what they store, send and schedule. Each test enqueues a worker through run, which polls
 * WorkManager until the request ends, then reads the saved lists with ids and the change rows with
 * history. The server state is changed between runs so the second run's differences show up as
 * history rows. Rate limits, revoked sessions and malformed ids are set on the server to reach the
 * workers' error and rescheduling paths.
 */
package today.unfollow.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import localx.LocalXServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import today.unfollow.android.api.refresh.RefreshWorker;
import today.unfollow.android.entity.BaseUser;
import today.unfollow.android.entity.TwitterError;
import today.unfollow.android.helper.CollectionType;
import today.unfollow.android.helper.CollectionTypeWorker;
import today.unfollow.android.job.RefreshFollowersFollowingWorker;
import today.unfollow.android.job.RefreshMutedBlockedWorker;
import today.unfollow.android.sqlite.entities.UserCollection;
import today.unfollow.android.sqlite.entities.UserHistory;
import today.unfollow.android.ui.accounts.AccountsViewModel;

@RunWith(RobolectricTestRunner.class)
public class RefreshWorkersTest {
	/**
	 * The application Robolectric created for the current test; every database, preference and
	 * WorkManager lookup below goes through it.
	 */
	private final Application context = RuntimeEnvironment.getApplication();
	private LocalXServer server;
	private BaseUser alice;
	/**
	 * Set only by the test that starts MainActivity; it stays null in the others, so stop skips
	 * the activity teardown.
	 */
	private ActivityController<MainActivity> main;

	@Before
	public void start() throws Exception {
		// A fresh server on the sample data for each test, stopped again in stop.
		server = TestHost.server();
		TestHost.osStart();
		// Waits on the cancellation result so the unique-work checks below start with nothing
		// pending in the WorkManager that osStart just set up.
		WorkManager.getInstance(context).cancelAllWork().getResult().get();
		// Stores alice with a live session and makes her the current user; the workers find her
		// through the ARG_ACCOUNT_ID input set in run.
		alice = TestHost.signIn(server, "alice");
	}

	@After
	public void stop() {
		server.stop();
		if (main != null) { // the app leaves the foreground (ProcessLifecycleOwner outlives the test)
			main.pause().stop().destroy();
			// Lets the lifecycle callbacks posted by the teardown run before the next test begins.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	/** Enqueues the worker for alice as MainActivity.startRefreshWork does and waits (bounded) until it ends. */
	private WorkInfo run(Class<? extends ListenableWorker> worker) throws Exception {
		// Builds the same expedited request as the app, falling back to ordinary work when the
		// expedited quota is used up.
		OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(worker)
				.setInputData(new Data.Builder().putString("ARG_ACCOUNT_ID", alice.userId).build())
				.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST).build();
		WorkManager.getInstance(context).enqueue(request);
		// At most 60 polls, each after a settle of about 1.5 seconds (15 sleeps of 100 ms), so a
		// worker gets roughly 90 seconds before the test fails.
		for (int i = 0; i < 60; i++) {
			WorkInfo info = WorkManager.getInstance(context).getWorkInfoById(request.getId()).get();
			if (info.getState().isFinished()) {
				return info;
			}
			TestHost.settle();
		}
		fail("worker did not finish");
		// Never reached, because fail throws; the return only satisfies the compiler.
		return null;
	}

	private String ids(CollectionType type) throws Exception {
		// Sorting makes the result independent of the order the ids were stored in, and
		// Arrays.toString gives the "[9101, 9102]" form the assertions compare against. A null
		// from findLatestByUser fails here with a NullPointerException.
		return Arrays.toString(LongStream.of(new UserCollection(context, type).findLatestByUser(alice).user_ids).sorted().toArray());
	}

	private String history(CollectionType type) throws Exception {
		// Takes every history row from the epoch up to now, so all runs of the test count, sorted
		// and printed in the same bracket form as ids.
		return new UserHistory(context, type).findBetweenDates(alice, new Date(0), new Date()).stream()
				.map(row -> row.user_id).sorted().collect(Collectors.toList()).toString();
	}

	private Intent broadcast(String action) {
		// findFirst().get() throws when no broadcast has that action, so a bare call acts as an
		// assertion that it was sent.
		return shadowOf(context).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).findFirst().get();
	}

	@Test
	public void followersRefreshSavesListsAndHistoryAndNotifies() throws Exception {
		// Without this permission the worker's notification could not be posted and the check at
		// the end would find none.
		shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		// A one-element array, because the anonymous receiver can only capture an effectively
		// final variable.
		int[] refreshes = {0};
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent intent) { refreshes[0]++; }
		}, new IntentFilter("RECEIVE_REFRESH_ACTION"));
		assertEquals(WorkInfo.State.SUCCEEDED, run(RefreshFollowersFollowingWorker.class).getState());
		assertTrue(refreshes[0] > 0);
		broadcast("INTENT_TWITTER_REFRESH");
		assertEquals("[9101, 9102, 9103, 9105, 9107]", ids(CollectionType.FOLLOW));
		assertEquals("[9101, 9102, 9104, 9105]", ids(CollectionType.FOLLOWING));
		// FAN is FOLLOW minus FOLLOWING: of the five followers, 9103 and 9107 are not followed
		// back.
		assertEquals("[9103, 9107]", ids(CollectionType.FAN));
		// NONFAN is FOLLOWING minus FOLLOW: 9104 is followed but does not follow back.
		assertEquals("[9104]", ids(CollectionType.NONFAN));
		// MUTUAL is the intersection of the two lists: 9101, 9102 and 9105.
		assertEquals("[9101, 9102, 9105]", ids(CollectionType.MUTUAL));
		// the followers screen loads (and keeps) their profiles
		new AccountsViewModel(context).loadUsers(alice, new UserCollection(context, CollectionType.FOLLOW).findLatestByUser(alice).user_ids);

		// Four changes, one per history type: 9103 stops following alice, 9104 starts, alice
		// unfollows 9101 and alice follows 9107.
		server.state.unfollow("9103", "9100");
		server.state.follow("9104", "9100");
		server.state.unfollow("9100", "9101");
		server.state.follow("9100", "9107");
		assertEquals(WorkInfo.State.SUCCEEDED, run(RefreshFollowersFollowingWorker.class).getState());
		assertEquals("[9103]", history(CollectionType.HISTORY_UNFOLLOWER));
		assertEquals("[9104]", history(CollectionType.HISTORY_FOLLOWER));
		assertEquals("[9101]", history(CollectionType.HISTORY_UNFOLLOWING));
		assertEquals("[9107]", history(CollectionType.HISTORY_FOLLOWING));
		// After the changes FOLLOW is {9101, 9102, 9104, 9105, 9107} and FOLLOWING is {9102, 9104,
		// 9105, 9107}, so 9101 is the only follower not followed back.
		assertEquals("[9101]", ids(CollectionType.FAN));
		NotificationManager manager = context.getSystemService(NotificationManager.class);
		// The notification is posted asynchronously after the work finishes, so this polls up to
		// 20 settles before reading it.
		for (int i = 0; i < 20 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
			TestHost.settle();
		}
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		// Notifications go to a channel named after the account's screen name.
		assertEquals("@alice", notification.getChannelId());
		assertTrue(notification.extras.getString(Notification.EXTRA_TITLE).startsWith("dave "));
	}

	@Test
	public void rateLimitStoresTheLimitReschedulesAndTheNextRunResumesFromTheStoredPage() throws Exception {
		// Five thousand extra followers on top of the five in the sample data.
		for (int i = 1; i <= 5000; i++) {
			server.state.follow(String.valueOf(100000 + i), alice.userId); // followers fill two pages
		}
		// Allows a single followers/ids call, so the first page succeeds and the second hits the
		// limit.
		server.state.setBudget("followers/ids", 1);
		WorkInfo info = run(RefreshFollowersFollowingWorker.class);
		// The worker reports the limit through its output data rather than by failing.
		assertEquals("Limits reached - Job has been rescheduled", info.getOutputData().getString("WORK_RESULT"));
		RefreshWorker worker = new RefreshWorker(context, CollectionTypeWorker.FOLLOW_FOLLOWING).findLatestByUser(alice);
		// The stored limit records which list was cut short and the budget the server reported,
		// here 1.
		assertEquals(CollectionType.FOLLOW, worker.rate_limit_status_worker_list.get(0).type);
		assertEquals(1, worker.rate_limit_status_worker_list.get(0).rate_limit_status.limit);
		// The rescheduled run sits under the unique name built from the fixed prefix and the
		// account id.
		assertEquals(WorkInfo.State.ENQUEUED, WorkManager.getInstance(context)
				.getWorkInfosForUniqueWork("WORKER_REFRESH_FOLLOW_UNFOLLOW" + alice.userId).get().get(0).getState());

		// one more call allowed: enough only if the run goes on from the stored second page
		server.state.setBudget("followers/ids", 2);
		assertEquals(WorkInfo.State.SUCCEEDED, run(RefreshFollowersFollowingWorker.class).getState());
		// 5005 is the five sample followers plus the 5000 added above, so both pages were read and
		// joined.
		assertEquals(5005, new UserCollection(context, CollectionType.FOLLOW).findLatestByUser(alice).user_ids.length);
	}

	@Test
	public void authenticationErrorIsBroadcastToTheApp() throws Exception {
		// A budget of 0 makes the following list fail on its first call.
		server.state.setBudget("friends/ids", 0);
		run(RefreshFollowersFollowingWorker.class); // followers saved: the next run retries only the following
		server.state.revokeSessions(alice.userId);
		// Once the sessions are revoked the retried call is rejected, and the worker ends with
		// this generic result.
		assertEquals("An error occurred", run(RefreshFollowersFollowingWorker.class).getOutputData().getString("WORK_RESULT"));
		Intent error = broadcast("INTENT_TWITTER_ERROR");
		// The error broadcast is addressed to the app's own package.
		assertEquals(context.getPackageName(), error.getPackage());
		// The error object travels as a serializable extra; 32 is the code the server returns for
		// the revoked session.
		assertEquals(32, ((TwitterError) error.getSerializableExtra("ARG_TWITTER_ERROR")).errors.get(0).code);
	}

	@Test
	public void aPageWithAnIdThatIsNoNumberEndsEachRefreshWithAnError() throws Exception {
		// "x9" is a follower id that is not a number; muting it also puts it on the muted list, so
		// both workers meet it.
		server.state.follow("x9", alice.userId);
		server.state.mute(alice.userId, "x9");
		assertEquals("An error occurred", run(RefreshFollowersFollowingWorker.class).getOutputData().getString("WORK_RESULT"));
		assertEquals("An error occurred", run(RefreshMutedBlockedWorker.class).getOutputData().getString("WORK_RESULT"));
	}

	@Test
	public void mutedBlockedRefreshSavesListsAndHistory() throws Exception {
		// MainActivity schedules both refreshes of the signed-in account; they wait for a validated network (as
		// WorkManager sees it: androidx.startup set it up once, in the first test's application)
		NetworkCapabilities network = ShadowNetworkCapabilities.newInstance();
		// WorkManager runs the network-constrained refreshes only when the active network reports
		// a validated capability.
		shadowOf(network).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
		// The connectivity service is taken from the context WorkManager was built with, since
		// that is the one it checks.
		ConnectivityManager connectivity = WorkManagerImpl.getInstance(context).getApplicationContext()
				.getSystemService(ConnectivityManager.class);
		shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), network);
		main = Robolectric.buildActivity(MainActivity.class).setup();
		// MainActivity enqueues both refreshes; this waits up to 20 settles until each has stored
		// a list.
		for (int i = 0; i < 20 && (new UserCollection(context, CollectionType.BLOCKED).findLatestByUser(alice) == null
				|| new UserCollection(context, CollectionType.FOLLOW).findLatestByUser(alice) == null); i++) {
			TestHost.settle();
		}
		assertEquals("[9101, 9102, 9104, 9105]", ids(CollectionType.FOLLOWING));
		assertEquals("[9105]", ids(CollectionType.MUTED));
		assertEquals("[9106]", ids(CollectionType.BLOCKED));
		// One change per history type: 9105 unmuted, 9102 muted, 9103 blocked and 9106 unblocked.
		server.state.unmute("9100", "9105");
		server.state.mute("9100", "9102");
		server.state.block("9100", "9103");
		server.state.unblock("9100", "9106");
		assertEquals(WorkInfo.State.SUCCEEDED, run(RefreshMutedBlockedWorker.class).getState());
		assertEquals("[9102]", ids(CollectionType.MUTED));
		assertEquals("[9103]", ids(CollectionType.BLOCKED));
		assertEquals("[9105]", history(CollectionType.HISTORY_UNMUTED));
		assertEquals("[9102]", history(CollectionType.HISTORY_MUTED));
		assertEquals("[9106]", history(CollectionType.HISTORY_UNBLOCKED));
		assertEquals("[9103]", history(CollectionType.HISTORY_BLOCKED));
	}
}
