package today.unfollow.android.api;

import android.content.Context;

import net.socialhub.twitter.web.entity.response.graphql.GraphRoot;
import net.socialhub.twitter.web.utility.Cookie;
import net.socialhub.twitter.web.utility.CookieFlow;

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


}
