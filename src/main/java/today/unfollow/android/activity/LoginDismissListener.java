/*
 * Turns LoginActivity's connect button back on whenever the dialog it is attached to is dismissed,
 * so closing a prompt lets the user try again.
 */
package today.unfollow.android.activity;

import android.content.DialogInterface;

public final class LoginDismissListener implements DialogInterface.OnDismissListener {
    public final LoginActivity activity;

    public LoginDismissListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.binding.connect.setEnabled(true);
    }
}
