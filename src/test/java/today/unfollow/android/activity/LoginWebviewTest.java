/*
 * Drives the web login screen: the connect button loads the login page, the test sets the session
 * cookies that page would leave, and reports the page as finished. With a known id the account is
 * saved and the main screen opened; with an unknown id nothing is saved and the form comes back.
 */
package today.unfollow.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import localx.LocalXServer;

import net.bralelor.unfollowtools.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import today.unfollow.android.MainActivity;
import today.unfollow.android.TestHost;
import today.unfollow.android.sqlite.Sqlite;
import today.unfollow.android.sqlite.entities.User;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LoginWebviewTest {
	LocalXServer server;
	LoginWebviewActivity activity;

	@Before
	public void start() throws Exception {
		server = TestHost.server();
		// Resets the database singleton so each test starts with no stored accounts.
		Sqlite.instance = null;
		activity = Robolectric.buildActivity(LoginWebviewActivity.class).setup().get();
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Connect, then the WebView's part: the page of the finished login leaves the given session cookies. */
	void loginPage(String cookies) throws Exception {
		activity.binding.connect.performClick();
		WebView web = activity.binding.webview;
		// The connect button must load the login flow page in the WebView.
		assertEquals("https://x.com/i/flow/login", shadowOf(web).getLastLoadedUrl());
		for (String c : cookies.split(";")) CookieManager.getInstance().setCookie("https://x.com", c.trim());
		// The app reads the cookies when a page finishes, here the home page reached after login.
		shadowOf(web).getWebViewClient().onPageFinished(web, "https://x.com/home");
		// Waits up to ten settles for either outcome: the screen finishing or the login form shown
		// again.
		for (int i = 0; i < 10 && !activity.isFinishing() && activity.binding.loginContainer.getVisibility() != View.VISIBLE; i++)
			TestHost.settle();
	}

	@Test
	public void sessionCookiesSaveTheAccountAndOpenMain() throws Exception {
		String id = server.state.userByScreenName("alice").id;
		loginPage(server.state.createSession(id).cookieHeader());

		assertEquals("alice", new User(activity).findByUserId(id).account.i());
		assertEquals(id, activity.getSharedPreferences("UNFOLLOW_TODAY_PREF", Context.MODE_PRIVATE)
				.getString("PREF_GET_CURRENT_USER", null));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void unknownIdSavesNothingAndShowsTheError() throws Exception {
		String session = server.state.createSession(server.state.userByScreenName("alice").id).cookieHeader();
		// Swaps the numeric id in the twid cookie for one the server has no user for, leaving the
		// other cookies intact.
		loginPage(session.replaceAll("twid=u%3D\\d+", "twid=u%3D999999"));

		assertTrue(new User(activity).getAll().isEmpty());
		assertEquals(activity.getString(R.string.error_occurred), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.binding.loginContainer.getVisibility());
		// No activity is started on failure.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
