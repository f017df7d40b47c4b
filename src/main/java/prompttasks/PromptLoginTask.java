package prompttasks;

import android.os.Handler;
import android.os.Looper;

import net.socialhub.http.HttpException;
import net.socialhub.twitter.web.utility.CookieFlow;

import today.unfollow.android.activity.LoginCallback;
import today.unfollow.android.api.XApi;

/**
 * Answers the flow's pending prompt (mode 1 the e-mail check, 0 a code, 2 the two-factor code) with
 * the code, off the UI thread. On the UI thread, the callback then gets the next flow and the
 * username, or a null root when the answer is refused.
 */
public final class PromptLoginTask implements Runnable {
    public final XApi xApi;
    public final String code;
    public final CookieFlow flow;
    public final LoginCallback callback;
    public final String username;
    public final int mode;

    public PromptLoginTask(XApi xApi, String code, CookieFlow flow, LoginCallback callback, String username, int mode) {
        this.xApi = xApi;
        this.code = code;
        this.flow = flow;
        this.callback = callback;
        this.username = username;
        this.mode = mode;
    }

    @Override
    public void run() {
        CookieFlow next = null;
        // Every mode answers the subtask the server has pending
        try {
            next = xApi.loginStep(flow, code);
        } catch (HttpException e) {
            e.printStackTrace();
        }
        CookieFlow result = next;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (result != null) {
                callback.onCookie(result, username);
            } else {
                callback.onGraphRoot(null);
            }
        });
    }
}
