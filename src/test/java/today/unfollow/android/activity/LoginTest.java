/*
 * Drives the username and password login screen against the local server. submit fills and clicks
 * the form, then waits until it either shows an error, opens the code prompt or finishes. answer
 * types a code into that prompt, and assertLoggedIn checks the stored account, the current-user
 * preference and the move to the main screen.
 */
package today.unfollow.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import localx.LocalXServer;

import net.bralelor.unfollowtools.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import today.unfollow.android.MainActivity;
import today.unfollow.android.TestHost;
import today.unfollow.android.sqlite.Sqlite;
import today.unfollow.android.sqlite.entities.User;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LoginTest {
	LocalXServer server;
	LoginActivity activity;

	@Before
	public void start() throws Exception {
		server = TestHost.server();
		// Drops the database singleton so it is rebuilt on this test's application and starts
		// empty.
		Sqlite.instance = null;
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@After
	public void stop() {
		server.stop();
	}

	void submit(String username, String password) throws Exception {
		activity.binding.username.setText(username);
		activity.binding.password.setText(password);
		activity.binding.connect.performClick();
		// the button stays off until the flow ends: an error, the code prompt or the main screen
		for (int i = 0; i < 10 && !activity.binding.connect.isEnabled() && !activity.isFinishing()
				&& ShadowDialog.getLatestDialog() == null; i++) TestHost.settle();
	}

	/** Types the code into the shown prompt and sends it. */
	static AlertDialog answer(String code) throws Exception {
		// The code prompt is the last dialog shown; it must still be open to take a code.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		input(dialog.getWindow().getDecorView()).setText(code);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits until the dialog closes on success, or until its send button comes back on after a
		// rejected code.
		for (int i = 0; i < 10 && dialog.isShowing() && !dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled(); i++)
			TestHost.settle();
		return dialog;
	}

	/**
	 * Searches depth-first for the first EditText in the view tree and returns null if there is
	 * none.
	 */
	static EditText input(View view) {
		if (view instanceof EditText) return (EditText) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText found = input(((ViewGroup) view).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	void assertLoggedIn(String screenName) throws Exception {
		String id = server.state.userByScreenName(screenName).id;
		// The stored account must carry the screen name the server knows for that id.
		assertEquals(screenName, new User(activity).findByUserId(id).account.i());
		assertEquals(id, activity.getSharedPreferences("UNFOLLOW_TODAY_PREF", Context.MODE_PRIVATE)
				.getString("PREF_GET_CURRENT_USER", null));
		// A successful login starts MainActivity and finishes the login screen.
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void codeStepLogsInAndOpensMain() throws Exception {
		// The leading @ is accepted; bob's account needs the second step, and 246810 is the code
		// the server accepts.
		submit("@bob", "bob-pass");
		AlertDialog dialog = answer("246810");
		assertFalse(dialog.isShowing());
		assertLoggedIn("bob");
	}

	@Test
	public void passwordOnlyLogsInWithoutAPrompt() throws Exception {
		// alice's account has no second step, so no dialog is ever shown.
		submit("alice", "alice-pass");
		assertNull(ShadowDialog.getLatestDialog());
		assertLoggedIn("alice");
	}

	@Test
	public void badUsernameAndEmptyPasswordSendNothing() throws Exception {
		// A name with spaces and an empty password are both rejected locally; the button staying
		// enabled shows that no request is in flight.
		submit("not a name", "");
		assertEquals(activity.getString(R.string.username_error), activity.binding.usernameContainer.getError());
		assertEquals(activity.getString(R.string.password_empty), activity.binding.passwordContainer.getError());
		assertTrue(activity.binding.connect.isEnabled());
	}

	@Test
	public void wrongPasswordAndWrongCodeShowTheirErrors() throws Exception {
		submit("bob", "wrong");
		// A rejected password is reported under the username field, and the form can be sent
		// again.
		assertEquals(activity.getString(R.string.cannot_login), activity.binding.usernameContainer.getError());
		assertTrue(activity.binding.connect.isEnabled());

		submit("bob", "bob-pass");
		// A wrong code leaves the prompt open and usable, shows a toast, and stores no account.
		AlertDialog dialog = answer("000000");
		assertEquals(activity.getString(R.string.code_error), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		assertTrue(new User(activity).getAll().isEmpty());
	}
}
