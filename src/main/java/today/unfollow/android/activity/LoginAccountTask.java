package today.unfollow.android.activity;

import android.os.Handler;
import android.os.Looper;

import net.socialhub.twitter.web.entity.response.graphql.GraphRoot;

import today.unfollow.android.api.XApi;

/**
 * Mode 1: the last step of the credential login, off the UI thread. Looks the account up with the
 * session and saves it; the callback gets the answer (null on failure) on the UI thread.
 */
public final class LoginAccountTask implements Runnable {
    public final int mode;
    public final XApi xApi;
    public final String username;
    public final XApi.GraphRootCallBack callback;

    public LoginAccountTask(int mode, XApi xApi, String username, XApi.GraphRootCallBack callback) {
        this.mode = mode;
        this.xApi = xApi;
        this.username = username;
        this.callback = callback;
    }

    @Override
    public void run() {
        GraphRoot root = xApi.loginAccount(username);
        new Handler(Looper.getMainLooper()).post(() -> callback.onGraphRoot(root));
    }
}
