/*
 * Handles a click on a login prompt's submit button. A blank entry shows a toast and sends
 * nothing. Otherwise the button is disabled and a PromptLoginTask runs on a new thread, using an
 * XApi built from the flow. The task reports to a LoginCallback, which re-enables the button on
 * failure and closes the dialog on success.
 */
package today.unfollow.android.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import net.bralelor.unfollowtools.R;
import net.socialhub.twitter.web.utility.CookieFlow;

import prompttasks.PromptLoginTask;

import today.unfollow.android.api.XApi;

public final class PromptSubmitListener implements View.OnClickListener {

    public final LoginActivity activity;
    public final EditText input;
    public final Button positiveButton;
    public final LoginActivity.promptType kind;
    public final CookieFlow flow;
    public final String text;
    public final AlertDialog dialog;

    public PromptSubmitListener(LoginActivity activity, EditText input, Button positiveButton, LoginActivity.promptType kind, CookieFlow flow, String text, AlertDialog dialog) {
        this.activity = activity;
        this.input = input;
        this.positiveButton = positiveButton;
        this.kind = kind;
        this.flow = flow;
        this.text = text;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The input is trimmed, so an entry of only spaces counts as empty and the button stays
        // enabled.
        String codeInput = input.getText().toString().trim();
        if (codeInput.isEmpty()) {
            Toast.makeText(activity, activity.getString(R.string.error_field_empty), Toast.LENGTH_SHORT).show();
        } else {
            // Disabling the button first stops repeat submits while a request is running.
            positiveButton.setEnabled(false);
            // Each kind maps to a task mode and a callback mode: email uses task 1 and callback 0,
            // code uses task 0 and callback 1, and twoFA uses 2 for both. Any other kind, such as
            // none, starts no task and leaves the button disabled.
            if (this.kind == LoginActivity.promptType.email) {
                XApi xApi = new XApi(activity, flow.a);
                LoginCallback xApiCallback = new LoginCallback(this.activity, this.kind, dialog, positiveButton, 0);
                new Thread(new PromptLoginTask(xApi, codeInput, flow, xApiCallback, text, 1)).start();
            } else if (this.kind == LoginActivity.promptType.code) {
                XApi xApi = new XApi(activity, this.flow.a);
                LoginCallback xApiCallback = new LoginCallback(this.activity, this.kind, dialog, positiveButton, 1);
                new Thread(new PromptLoginTask(xApi, codeInput, flow, xApiCallback, text, 0)).start();
            } else if (this.kind == LoginActivity.promptType.twoFA) {
                XApi xApi = new XApi(activity, this.flow.a);
                LoginCallback xApiCallback = new LoginCallback(this.activity, this.kind, dialog, positiveButton, 2);
                new Thread(new PromptLoginTask(xApi, codeInput, flow, xApiCallback, text, 2)).start();
            }
        }
    }
}
