/*
 * Attaches a PromptSubmitListener to an AlertDialog's positive button once the dialog is shown,
 * passing on the prompt kind, cookie flow and text this listener was built with.
 */
package today.unfollow.android.activity;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import net.socialhub.twitter.web.utility.CookieFlow;

public final class PromptShowListener implements DialogInterface.OnShowListener {

    public final AlertDialog dialog;
    public final LoginActivity activity;
    public final EditText input;
    public final LoginActivity.promptType kind;
    public final CookieFlow flow;
    public final String text;

    public PromptShowListener(LoginActivity activity, AlertDialog dialog, EditText input, LoginActivity.promptType kind, CookieFlow flow, String text) {
        this.activity = activity;
        this.dialog = dialog;
        this.input = input;
        this.kind = kind;
        this.flow = flow;
        this.text = text;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The button exists only after the dialog is shown, so it is fetched here rather than at
        // construction. Setting its click listener directly replaces the default handler, so a
        // click no longer closes the dialog, and an empty or rejected entry keeps it open.
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new PromptSubmitListener(activity, input, positiveButton, kind, flow, text, dialog));
    }
}
