/*
 * Runs the sign-in screen and a multi-step login driven by a CookieFlow. onCreate binds the views,
 * starts two background tasks and hands the two buttons to LoginClickListener. onFlowResult takes
 * a flow and either opens a text prompt through showPrompt or goes straight to submitLogin.
 * submitLogin builds an XApi from the flow and starts the login on a worker thread. It reports
 * back through LoginCallback, which also receives the prompt type, dialog and submit button.
 */
package today.unfollow.android.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;

import java.util.regex.Pattern;

import net.bralelor.unfollowtools.R;
import net.socialhub.twitter.web.entity.response.login.SubTask;
import net.socialhub.twitter.web.utility.Cookie;
import net.socialhub.twitter.web.utility.CookieFlow;
import net.socialhub.twitter.web.utility.transaction.ClientTransaction;

import today.unfollow.android.api.XApi;
import today.unfollow.android.helper.Helper;
import today.unfollow.x.databinding.ActivityLoginBinding;

public class LoginActivity extends BaseActivity {
    /**
     * Set in onCreate only after every required view is found; the other methods read it, so they
     * need onCreate to have completed.
     */
    public ActivityLoginBinding binding;

    /**
     * Tells showPrompt which kind of input to ask for; onFlowResult passes none when the flow goes
     * straight to submitLogin.
     */
    public enum promptType {
        email,
        code,
        twoFA,
        none
    }

    public final Pattern USERNAME_PATTERN = Pattern.compile("^@?(\\w{1,15})$");

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View actual = getLayoutInflater().inflate(R.layout.activity_login, null, false);
        // i tracks the ID being checked so the exception below names the missing view.
        int i = R.id.alternative_login;
        MaterialButton materialButton = (MaterialButton) ViewBindings.findChildViewById(actual, R.id.alternative_login);
        if (materialButton != null) {
            i = R.id.connect;
            MaterialButton materialButton2 = (MaterialButton) ViewBindings.findChildViewById(actual, R.id.connect);
            if (materialButton2 != null) {
                i = R.id.explanations;
                TextView textView = (TextView) ViewBindings.findChildViewById(actual, R.id.explanations);
                if (textView != null) {
                    i = R.id.logo;
                    ImageView imageView = (ImageView) ViewBindings.findChildViewById(actual, R.id.logo);
                    if (imageView != null) {
                        i = R.id.password;
                        MaterialAutoCompleteTextView materialAutoCompleteTextView = (MaterialAutoCompleteTextView) ViewBindings.findChildViewById(actual, R.id.password);
                        if (materialAutoCompleteTextView != null) {
                            i = R.id.password_container;
                            TextInputLayout textInputLayout = (TextInputLayout) ViewBindings.findChildViewById(actual, R.id.password_container);
                            if (textInputLayout != null) {
                                i = R.id.username;
                                MaterialAutoCompleteTextView materialAutoCompleteTextView2 = (MaterialAutoCompleteTextView) ViewBindings.findChildViewById(actual, R.id.username);
                                if (materialAutoCompleteTextView2 != null) {
                                    i = R.id.username_container;
                                    TextInputLayout textInputLayout2 = (TextInputLayout) ViewBindings.findChildViewById(actual, R.id.username_container);
                                    if (textInputLayout2 != null) {
                                        ConstraintLayout constraintLayout = (ConstraintLayout) actual;
                                        // Only these six views plus the root go into the binding;
                                        // explanations and logo are checked for presence only.
                                        this.binding = new ActivityLoginBinding(constraintLayout, materialButton, materialButton2, materialAutoCompleteTextView, textInputLayout, materialAutoCompleteTextView2, textInputLayout2);
                                        setContentView(constraintLayout);

                                        // This thread is started before the click listeners are
                                        // set, so the task may still be running when the user
                                        // first taps Connect.
                                        Thread thread = new Thread(new EndPointsTask(8, this));
                                        thread.start();

                                        // Connect and the alternative login share one listener
                                        // class, told apart by the codes 0 and 1.
                                        this.binding.connect.setOnClickListener(new LoginClickListener(this, 0));
                                        this.binding.alternativeLogin.setOnClickListener(new LoginClickListener(this, 1));

                                        // Triggers ClientTransaction's static initialization
                                        Pattern pattern = ClientTransaction.a;
                                        // Runs on its own thread, so onCreate returns without
                                        // waiting for it.
                                        new Thread(new ClientTransactionTask(2)).start();
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        String missingId = actual.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Builds a modal, single-line text prompt for the next login step. Handling after the dialog
     * is shown goes to PromptShowListener, which receives the dialog, the field, the type, the
     * flow and the username.
     */
    public final void showPrompt(CookieFlow flow, String username, promptType type) {
        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        final EditText editText = new EditText(this);

        final LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The margins are 20 on the sides and 10 above and below, converted with Helper.dpToPx.
        // The same params object is reused when the field is added to the layout.
        layoutParams.setMargins((int) Helper.dpToPx(20.0F, this), (int) Helper.dpToPx(10.0F, this), (int) Helper.dpToPx(20.0F, this), (int) Helper.dpToPx(10.0F, this));
        editText.setLayoutParams(layoutParams);
        editText.setLines(1);
        editText.setMaxLines(1);

        // Use the header texts of the pending subtask when the server provides them
        String promptHeader = null;
        String promptDescription = null;
        // Only the first entry of flow.c.b() is consulted. Any null along the chain, or a blank
        // text, leaves the matching string null so the defaults below apply.
        if (flow.c != null && flow.c.b() != null && flow.c.b().length > 0) {
            SubTask.EnterText enterText = flow.c.b()[0].enterText;
            if (enterText != null && enterText.header != null) {
                SubTask.Header header = enterText.header;
                if (header.primaryText != null && header.primaryText.text != null && !header.primaryText.text.trim().isEmpty()) {
                    // Example: a primaryText of "  Enter code  " becomes the title "Enter code"; a
                    // text of only spaces is ignored.
                    promptHeader = header.primaryText.text.trim();
                }
                if (header.secondaryText != null && header.secondaryText.text != null && !header.secondaryText.text.trim().isEmpty()) {
                    promptDescription = header.secondaryText.text.trim();
                }
            }
        }

        // A server header wins and uses plain text input. Otherwise email gets the enter_email
        // title and an email keyboard, and every other type, twoFA included, gets enter_code.
        if (promptHeader != null) {
            builder.setTitle(promptHeader);
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (type == promptType.email) {
            builder.setTitle(R.string.enter_email);
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else {
            builder.setTitle(R.string.enter_code);
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        if (promptDescription != null) {
            builder.setMessage(promptDescription);
        }
        // Not cancelable, so back presses and outside taps do not close it; the dismiss listener
        // runs whichever way the dialog does close.
        builder.setCancelable(false);
        // Neither button gets a listener here; PromptShowListener receives the dialog once it is
        // shown.
        builder.setPositiveButton(R.string.send, null);
        builder.setNegativeButton(R.string.dp_cancel, null);
        builder.setOnDismissListener(new LoginDismissListener(this));
        linearLayout.addView(editText, layoutParams);
        builder.setView(linearLayout);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new PromptShowListener(this, dialog, editText, type, flow, username));
        dialog.show();
    }

    /**
     * If cookieFlow, cookieFlow.a, a.b(), cookieFlow.b or cookieFlow.c is null, Connect is
     * re-enabled and cannot_login is shown on the username field.
     */
    public static void onFlowResult(LoginActivity loginActivity, CookieFlow cookieFlow, String username) {
        if (cookieFlow != null && cookieFlow.a != null && cookieFlow.a.b() != null) {
            if (cookieFlow.b != null && cookieFlow.c != null) {
                SubTask[] subTasks = cookieFlow.c.b();
                if (subTasks.length > 0) {
                    // Matching ignores case, so "loginacid" also selects the email prompt. Any
                    // other name, or an empty subtask array, skips the prompt and submits with
                    // promptType.none.
                    if (subTasks[0].a().equalsIgnoreCase("LoginTwoFactorAuthChallenge")) {
                        loginActivity.showPrompt(cookieFlow, username, promptType.twoFA);
                    } else if (subTasks[0].a().equalsIgnoreCase("LoginAcid")) {
                        loginActivity.showPrompt(cookieFlow, username, promptType.email);
                    } else {
                        // No extra input is needed here, so the dialog and submit button are
                        // passed as null.
                        loginActivity.submitLogin(username, promptType.none, cookieFlow, null, null);
                    }
                } else {
                    loginActivity.submitLogin(username, promptType.none, cookieFlow, null, null);
                }
            } else {
                loginActivity.binding.connect.setEnabled(true);
                loginActivity.binding.usernameContainer.setError(loginActivity.getString(R.string.cannot_login));
            }
        }
        else {
            loginActivity.binding.connect.setEnabled(true);
            loginActivity.binding.usernameContainer.setError(loginActivity.getString(R.string.cannot_login));
        }
    }

    public final void submitLogin(String username, promptType type, CookieFlow cookieFlow, AlertDialog dialog, Button submitButton) {
        // Without a flow the attempt ends here: a toast reports login_error, and the submit
        // button, if given, is enabled again so the user can retry.
        if (cookieFlow == null) {
            Toast.makeText(this, getString(R.string.login_error), Toast.LENGTH_SHORT).show();
            if (submitButton != null) {
                submitButton.setEnabled(true);
            }
            return;
        }

        Cookie cookie = cookieFlow.a;
        // The XApi is built from the flow's field a. The callback is handed the type, button and
        // dialog from this call.
        XApi xApi = new XApi(this, cookie);
        LoginCallback callback = new LoginCallback(this, type, submitButton, dialog);

        // The login starts only when username is non-null. It runs on a new thread so the caller
        // is not blocked, and the callback carries the prompt type, button and dialog.
        if (username != null) {
            new Thread(new LoginAccountTask(1, xApi, username, callback)).start();
        }
    }

    public static final int DEFAULT_STATE = 0;
}
