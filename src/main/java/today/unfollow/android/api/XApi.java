package today.unfollow.android.api;

import android.content.Context;

import java.util.Collections;

import net.socialhub.http.HttpException;
import net.socialhub.twitter.web.TwitterWebClientImpl;
import net.socialhub.twitter.web.entity.response.graphql.GraphRoot;
import net.socialhub.twitter.web.entity.response.graphql.GraphUserResult;
import net.socialhub.twitter.web.utility.Config;
import net.socialhub.twitter.web.utility.Cookie;
import net.socialhub.twitter.web.utility.CookieFlow;
import net.socialhub.twitter.web.utility.EndPoints;

import today.unfollow.android.entity.BaseUser;
import today.unfollow.android.sqlite.DBException;
import today.unfollow.android.sqlite.entities.User;

/**
 * Holds the given context and cookie. TopLevelCallBack declares no methods; the other interfaces
 * each deliver one result.
 */
public class XApi {
    public interface GraphRootCallBack {
        void onGraphRoot(GraphRoot graph);
    }
    public interface TopLevelCallBack {
    }
    public interface CookieCallBack {
        void onCookie(CookieFlow cookieFlow, String value);
    }


    public final Context context;
    public final Cookie cookie;
    public XApi(Context context, Cookie cookie) {
        this.context = context;
        this.cookie = cookie;
    }

    /**
     * Looks the account up by its screen name with this cookie. Blocking; returns null when X
     * refuses the session or the account is gone, throws IllegalStateException when X gave no
     * answer or a rate limit (the session may still be good).
     */
    public BaseUser verifyAccount(String screenName) {
        try {
            return user(lookUp(screenName));
        } catch (HttpException e) {
            e.printStackTrace();
            if (e.t == null || e.u != null && e.u.w) {
                throw new IllegalStateException(e);
            }
            return null;
        }
    }

    private GraphRoot lookUp(String screenName) throws HttpException {
        return new TwitterWebClientImpl(cookie).e.g(EndPoints.t.userByScreenName, Collections.singletonMap("screen_name", screenName)).a;
    }

    /** The account in a lookup's answer, with this cookie; null when the answer holds none. */
    private BaseUser user(GraphRoot root) {
        GraphUserResult result = root != null && root.a() != null ? root.a().a() : null;
        if (result == null || result.a() == null) {
            return null;
        }
        BaseUser user = new BaseUser();
        user.userId = result.b();
        user.account = result.a();
        user.cookie = cookie;
        return user;
    }

    /**
     * One step of X's login flow. Blocking. With no flow, starts one (on a new cookie when this
     * holds none); else answers the flow's pending subtask with text.
     */
    public CookieFlow loginStep(CookieFlow flow, String text) throws HttpException {
        Cookie flowCookie = flow != null ? flow.a : cookie != null ? cookie : new Cookie(new Config());
        return new TwitterWebClientImpl(flowCookie).e.h(flow, text);
    }

    /**
     * Ends a login as the web login does: looks the account up by its screen name with this
     * (session) cookie, saves it and makes it the current user. Blocking; null when that fails.
     */
    public GraphRoot loginAccount(String screenName) {
        try {
            GraphRoot root = lookUp(screenName);
            BaseUser user = user(root);
            if (user == null) {
                return null;
            }
            new User(context).saveAccount(user);
            context.getSharedPreferences("UNFOLLOW_TODAY_PREF", Context.MODE_PRIVATE).edit().putString("PREF_GET_CURRENT_USER", user.userId).commit();
            return root;
        } catch (HttpException | DBException e) {
            e.printStackTrace();
            return null;
        }
    }
}
