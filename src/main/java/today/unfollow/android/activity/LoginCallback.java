/*
 * Receives the results of login requests made from LoginActivity and its prompt dialogs, and turns
 * them into UI steps. A cookie result passes the flow and username back to
 * LoginActivity.submitLogin, together with this callback's prompt kind, dialog and button. A
 * non-null GraphRoot closes the dialog and opens MainActivity. A null GraphRoot shows an error
 * toast chosen by the prompt kind and re-enables the controls so the user can retry.
 */
package today.unfollow.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import net.bralelor.unfollowtools.R;
import net.socialhub.twitter.web.entity.response.graphql.GraphRoot;
import net.socialhub.twitter.web.utility.CookieFlow;

import today.unfollow.android.MainActivity;
import today.unfollow.android.api.XApi;

public final class LoginCallback implements XApi.CookieCallBack, XApi.GraphRootCallBack {

    public final int mode;
    public final LoginActivity activity;
    public final LoginActivity.promptType kind;
    public final Button button;
    public final DialogInterface dialog;

    /**
     * This constructor fixes mode at 3. The other one takes the mode from the caller, and its
     * dialog and button arguments come in the opposite order.
     */
    public LoginCallback(LoginActivity activity, LoginActivity.promptType kind, Button button, AlertDialog dialog) {
        this.mode = 3;
        this.activity = activity;
        this.kind = kind;
        this.button = button;
        this.dialog = dialog;
    }

    public LoginCallback(LoginActivity activity, LoginActivity.promptType kind, AlertDialog dialog, Button button, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.kind = kind;
        this.dialog = dialog;
        this.button = button;
    }

    // Every mode handles the cookie result the same way
    @Override
    public void onCookie(CookieFlow data, String username) {
        // The stored DialogInterface is cast back to AlertDialog; both constructors accept only an
        // AlertDialog, so the cast holds.
        activity.submitLogin(username, kind, data, (AlertDialog) dialog, button);
    }

    @Override
    public void onGraphRoot(GraphRoot root) {
        // A null root means the login step failed. For the none kind, the connect button that
        // LoginClickListener disables on submit is turned back on; code and twoFA share one
        // message.
        if (root == null) {
            if (kind == LoginActivity.promptType.none) {
                activity.binding.connect.setEnabled(true);
                Toast.makeText(activity, activity.getString(R.string.login_error), Toast.LENGTH_SHORT).show();
            } else if (kind == LoginActivity.promptType.code || kind == LoginActivity.promptType.twoFA) {
                Toast.makeText(activity, activity.getString(R.string.code_error), Toast.LENGTH_SHORT).show();
            } else if (kind == LoginActivity.promptType.email) {
                Toast.makeText(activity, activity.getString(R.string.email_error), Toast.LENGTH_SHORT).show();
            }
            // PromptSubmitListener disables the dialog's submit button before sending, so it is
            // re-enabled here for a retry; a null button is skipped.
            if (button != null) {
                button.setEnabled(true);
            }
        } else {
            // On success the prompt dialog, if any, is closed first. finish() then removes the
            // login screen, so back from MainActivity does not return to it.
            if (dialog != null)
                dialog.dismiss();
            Intent intent = new Intent(activity, MainActivity.class);
            activity.startActivity(intent);

            activity.finish();
        }
    }
}
