package today.unfollow.android.api;

import android.content.Context;

import java.util.Collections;

import net.socialhub.http.HttpException;
import net.socialhub.twitter.web.TwitterWebClientImpl;
import net.socialhub.twitter.web.entity.response.graphql.GraphRoot;
import net.socialhub.twitter.web.entity.response.graphql.GraphUserResult;
import net.socialhub.twitter.web.utility.Cookie;
import net.socialhub.twitter.web.utility.CookieFlow;
import net.socialhub.twitter.web.utility.EndPoints;

import today.unfollow.android.entity.BaseUser;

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
     * Looks the account up by its screen name with this cookie. Blocking; returns null when the
     * session is refused or the account is gone.
     */
    public BaseUser verifyAccount(String screenName) {
        try {
            GraphRoot root = new TwitterWebClientImpl(cookie).e.g(EndPoints.t.userByScreenName, Collections.singletonMap("screen_name", screenName)).a;
            GraphUserResult result = root != null && root.a() != null ? root.a().a() : null;
            if (result == null || result.a() == null) {
                return null;
            }
            BaseUser user = new BaseUser();
            user.userId = result.b();
            user.account = result.a();
            user.cookie = cookie;
            return user;
        } catch (HttpException e) {
            e.printStackTrace();
            return null;
        }
    }

}
