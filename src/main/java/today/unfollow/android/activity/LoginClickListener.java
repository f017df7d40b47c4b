/*
 * Handles clicks on LoginActivity's buttons, chosen by mode. Mode 0 checks the username and
 * password fields and shows a field error for each bad one. When both pass, it disables the
 * connect button and starts a credential login on a new thread that reports through UiCallbacks.
 * Any other mode switches to the web login screen and closes this one.
 */
package today.unfollow.android.activity;

import android.content.Intent;
import android.view.View;

import java.util.regex.Matcher;

import logintasks.CredentialLoginTask;

import net.bralelor.unfollowtools.R;

import today.unfollow.android.UiCallbacks;
import today.unfollow.android.api.XApi;

public record LoginClickListener(LoginActivity activity, int mode) implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0 -> {
                // Old errors are cleared first so only the current problems show.
                activity.binding.usernameContainer.setError(null);
                activity.binding.passwordContainer.setError(null);
                String usernameInput = activity.binding.username.getText().toString();
                String passwordInput = activity.binding.password.getText().toString();
                boolean cancel = usernameInput.trim().isEmpty();
                boolean cancelPass = passwordInput.trim().isEmpty();

                // The username must match USERNAME_PATTERN, and its first group replaces the raw
                // input. No match marks the username invalid even when the field is not blank.
                Matcher matcher = activity.USERNAME_PATTERN.matcher(usernameInput);
                if (matcher.find()) {
                    usernameInput = matcher.group(1);
                } else {
                    cancel = true;
                }

                // Both errors can show at once, and nothing is sent until both fields pass.
                if (cancel || cancelPass) {
                    if (cancelPass) {
                        activity.binding.passwordContainer.setError(activity.getString(R.string.password_empty));
                    }
                    if (cancel) {
                        activity.binding.usernameContainer.setError(activity.getString(R.string.username_error));
                    }
                } else {
                    activity.binding.connect.setEnabled(false);
                    XApi xApi = new XApi(activity, null);
                    UiCallbacks xApiCallback = new UiCallbacks(15, activity);
                    // group(1) is null if that group took no part in the match, and then no login
                    // thread starts.
                    if (usernameInput != null)
                        new Thread(new CredentialLoginTask(xApi, usernameInput, passwordInput, xApiCallback, 1)).start();
                }
            }
            default -> {
                activity.startActivity(new Intent(activity, LoginWebviewActivity.class));
                activity.finish();
            }
        }
    }
}
