package today.unfollow.android;

import android.content.BroadcastReceiver;

/**
 * MainActivity's receiver of X errors (twitterErrorReceiver): keeps the activity that offers the new
 * login.
 */
public abstract class LoginRedirectReceiver extends BroadcastReceiver {
	public final MainActivity mainActivity;

	public LoginRedirectReceiver(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}
}
