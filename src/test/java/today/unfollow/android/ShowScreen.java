/*
 * Walks the app from its launcher activity the way a user would and prints each screen's visible
 * text, without asserting anything. Each activity is built from the intent the previous one
 * started, up to five in a row. At the web login screen the test sets the session cookies of the
 * chosen user and reports the page as finished, so the walk can continue past it.
 */
package today.unfollow.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.nio.file.Path;
import java.nio.file.Paths;

import localx.LocalXServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import today.unfollow.android.activity.LoginWebviewActivity;

/**
 * The start command (README): the local X server on the sample data, the app created from its manifest, the
 * launcher activity started, each activity it starts followed; at the web login the WebView's part (the session
 * cookies of -Duser=<screen name>, default alice) is played; every screen's visible text is printed.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ShowScreen {
	@Test
	public void start() throws Exception {
		// The data file can be overridden with -Ddata; otherwise the bundled sample data is used.
		Path data = Paths.get(System.getProperty("data", "stubs/localx/sample-data.json"));
		LocalXServer server = LocalXServer.start(data, 0);
		// Points the app's client at the local server before any activity is created.
		System.setProperty("x.base.url", server.url());
		TestHost.osStart();
		try {
			Intent next = new Intent(RuntimeEnvironment.getApplication(),
					net.bralelor.activities.SplashActivity.class);
			// At most five screens, so a loop between activities cannot run forever; a null next
			// intent also ends the walk.
			for (int i = 0; next != null && i < 5; i++) {
				// An implicit intent names no class that Robolectric could build, so its action is
				// printed and the walk stops.
				if (next.getComponent() == null) {
					System.out.println("=== (asks the system: " + next.getAction() + ") ===");
					break;
				}
				Activity activity = Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				TestHost.settle();
				print(activity);
				if (activity instanceof LoginWebviewActivity) {
					String user = System.getProperty("user", "alice");
					// Looks up the id for the screen name so a real session can be created on the
					// server.
					String id = server.state.userByScreenName(user).id;
					String cookies = server.state.createSession(id).cookieHeader();
					// Each cookie in the header is set separately, with its surrounding spaces
					// trimmed.
					for (String c : cookies.split(";")) CookieManager.getInstance().setCookie("https://x.com", c.trim());
					WebView web = ((LoginWebviewActivity) activity).binding.webview;
					// Calls the WebView client's page-finished callback directly, standing in for
					// the login page finishing.
					shadowOf(web).getWebViewClient().onPageFinished(web, "https://x.com");
					TestHost.settle();
				}
				// Robolectric records the intent the activity started, or null if it started none.
				next = shadowOf(activity).getNextStartedActivity();
			}
		} finally {
			// The server is stopped even when building or printing a screen throws.
			server.stop();
		}
	}

	static void print(Activity activity) {
		System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
		if (activity.getTitle() != null) System.out.println("[title] " + activity.getTitle());
		dump(activity.getWindow().getDecorView(), "");
	}

	static void dump(View v, String indent) {
		// An invisible view hides its whole subtree, so its children are skipped too.
		if (v.getVisibility() != View.VISIBLE) return;
		// Only TextViews with non-empty text are printed; containers print nothing themselves.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + " ");
	}
}
