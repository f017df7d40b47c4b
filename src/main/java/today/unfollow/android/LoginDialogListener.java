/*
 * Handles a dialog button by first dismissing the dialog, then resetting the current user in mode
 * 0 or opening the web login screen in any other mode.
 */
package today.unfollow.android;

import android.content.DialogInterface;
import android.content.Intent;

import today.unfollow.android.activity.LoginWebviewActivity;
import today.unfollow.android.helper.Helper;
import today.unfollow.android.sqlite.DBException;

public final class LoginDialogListener implements DialogInterface.OnClickListener {
	public final MainActivity activity;
	public final int mode;

	public LoginDialogListener(MainActivity activity, int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (mode) {
			case 0:{
				dialog.dismiss();
				try {
					// A DBException from the reset is only printed; the dialog is already gone and
					// the click ends normally even if the reset fails.
					Helper.resetCurrentUser(activity);
				} catch (DBException e) {
					e.printStackTrace();
				}
				break;
			}
			default:{
				dialog.dismiss();
				Intent loginWebIntent =
						new Intent(activity, LoginWebviewActivity.class);
				activity.startActivity(loginWebIntent);
				break;
			}
		}
	}
}
