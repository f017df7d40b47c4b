package logintasks;

import net.socialhub.http.HttpException;
import net.socialhub.twitter.web.utility.CookieFlow;

import today.unfollow.android.api.XApi;

/**
 * Mode 1: the first part of the credential login, off the UI thread. Starts X's login flow and
 * answers the username and password steps; the callback gets the flow (null when a step is
 * refused) and the username.
 */
public final class CredentialLoginTask implements Runnable {
    public final XApi xApi;
    public final String username;
    public final String password;
    public final XApi.CookieCallBack callback;
    public final int mode;

    public CredentialLoginTask(XApi xApi, String username, String password, XApi.CookieCallBack callback, int mode) {
        this.xApi = xApi;
        this.username = username;
        this.password = password;
        this.callback = callback;
        this.mode = mode;
    }

    @Override
    public void run() {
        CookieFlow flow = null;
        try {
            flow = xApi.loginStep(xApi.loginStep(xApi.loginStep(null, null), username), password);
        } catch (HttpException e) {
            e.printStackTrace();
        }
        callback.onCookie(flow, username);
    }
}
