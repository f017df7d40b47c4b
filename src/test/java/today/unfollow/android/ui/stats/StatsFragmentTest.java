/*
 * Robolectric tests for the Stats screen: each test puts follower and unfollower history rows into
 * the app's SQLite database, opens Stats from MainActivity's drawer, and turns the series of
 * whichever chart is showing into one string for assertEquals. openStats sets main, so each test
 * must call it before stop tears main down. pick shows the range picker, then closes it and hands
 * the range straight to StatsDateRangeListener.
 */
package today.unfollow.android.ui.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.view.View;

import androidx.core.util.Pair;

import com.github.mikephil.charting.data.BaseDataSet;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;

import java.util.Calendar;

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
import today.unfollow.android.helper.Helper;
import today.unfollow.android.sqlite.Sqlite;

/** Stats (drawer item): follows, unfollows and the follower count per day of the chosen range, from the history rows. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StatsFragmentTest {
	LocalXServer server;
	ActivityController<MainActivity> main;
	StatsFragment stats;

	@Before
	public void start() throws Exception {
		server = TestHost.server();
		TestHost.osStart();
		TestHost.signIn(server, "alice");
	}

	@After
	public void stop() throws Exception {
		// startDate and endDate are static, so a range picked in one test would otherwise carry
		// over into the next.
		StatsFragment.startDate = StatsFragment.endDate = null;
		main.pause().stop().destroy();
		TestHost.leave();
		server.stop();
	}

	/**
	 * The time is set to noon so that the same daysAgo, used for a row or for a picker bound,
	 * lands on the same calendar day in the default time zone.
	 */
	static long day(int daysAgo) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_YEAR, -daysAgo);
		day.set(Calendar.HOUR_OF_DAY, 12);
		return day.getTimeInMillis();
	}

	/** A history row of alice's (follower userId followed or unfollowed her daysAgo days ago), in the app's own table. */
	static void history(String table, String userId, int daysAgo) {
		ContentValues row = new ContentValues();
		row.put("ACCOUNT_ID", "9100");
		row.put("USER_ID", userId);
		row.put("CREATED_AT", Helper.formatDateTime(new java.util.Date(day(daysAgo))));
		Sqlite.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().insert(table, null, row);
	}

	void openStats() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		TestHost.settle();
		// Selecting the drawer item by id opens Stats as a tap would; the looper is PAUSED, so
		// settle is called after each step that posts work.
		main.get().binding.navView.getMenu().performIdentifierAction(R.id.nav_stats, 0);
		TestHost.settle();
		// The nav host's child fragment manager holds the screen being shown, so its first
		// fragment is the Stats fragment.
		stats = (StatsFragment) main.get().getSupportFragmentManager()
				.findFragmentById(R.id.nav_host_fragment_content_main).getChildFragmentManager().getFragments().get(0);
	}

	/** What the range picker does on OK. */
	void pick(int fromDaysAgo, int toDaysAgo) throws Exception {
		stats.binding.datePickerButton.performClick();
		TestHost.settle();
		assertTrue(stats.datePicker.isAdded());
		stats.datePicker.dismiss();
		new StatsDateRangeListener(stats).onPositiveButtonClick(new Pair<>(day(fromDaysAgo), day(toDaysAgo)));
		TestHost.settle();
	}

	/** The chart on show and its series, oldest day first. */
	String chart() {
		boolean line = stats.binding.chartUnfollowsLine.getVisibility() == View.VISIBLE;
		ChartData<?> data = line ? stats.binding.chartUnfollowsLine.getData() : stats.binding.chartUnfollowsBar.getData();
		StringBuilder s = new StringBuilder(line ? "line" : "bar");
		for (BaseDataSet<?> set : data.dataSets) {
			s.append(" | ").append(set.label).append(':');
			for (Entry e : set.entries) s.append(' ').append((int) e.yValue);
		}
		return s.toString();
	}

	@Test
	public void chartsEachDayOfTheChosenRange() throws Exception {
		history("FOLLOWER_HISTORY", "9101", 0);
		history("FOLLOWER_HISTORY", "9102", 0);
		history("FOLLOWER_HISTORY", "9103", 3);
		history("UNFOLLOWER_HISTORY", "9104", 5);
		openStats();
		assertEquals(View.GONE, stats.binding.loadingStats.getVisibility());
		// With no range picked, the chart runs from the oldest row (day 5) to today. Each earlier
		// Variation value is the next day's value, less that day's follows, plus its unfollows: 5,
		// then 3 before today's two follows, then 2 before day 3's follow.
		assertEquals("line | Follows: 0 0 1 0 0 2 | Unfollows: 1 0 0 0 0 0 | Variation: 2 2 3 3 3 5", chart());

		pick(6, 2);
		// Day 6 falls before the oldest row, so the chart starts at day 5.
		assertEquals("line | Follows: 0 0 1 0 | Unfollows: 1 0 0 0 | Variation: 2 2 3 3", chart());
		pick(3, 3);
		// A one-day range shows the bar chart, which lists its series in reverse order.
		assertEquals("bar | Variation: 3 | Unfollows: 0 | Follows: 1", chart());
	}

	@Test
	public void withoutHistoryOnlyTodayOrNothingIsCharted() throws Exception {
		openStats();
		assertEquals("bar | Variation: 5 | Unfollows: 0 | Follows: 0", chart());
		pick(3, 2);
		assertEquals("bar | Variation: | Unfollows: | Follows:", chart());
	}
}
