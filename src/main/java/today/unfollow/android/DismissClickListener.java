/*
 * Every mode does the same thing: the click dismisses the dialog, whichever button was pressed, so
 * neither mode nor which changes the result.
 */
package today.unfollow.android;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
	public final int mode;

	public DismissClickListener(int mode) {
		this.mode = mode;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (mode) {
			case 0:
				dialog.dismiss();
				break;
			case 1:
				dialog.dismiss();
				break;
			default:
				dialog.dismiss();
		}
	}
}
