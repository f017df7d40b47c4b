// Stand-in for the unserved X web client: where requests go.
package net.socialhub.twitter.web.utility;

import android.content.Context;

public class EndPoints {
    /** The system property that names the base URL, e.g. http://127.0.0.1:8089 for the local X server. */
    public static final String PROPERTY = "x.base.url";
    public static final String DEFAULT = "https://x.com/i/api";

    /** The base URL of every request. */
    public static volatile String b = System.getProperty(PROPERTY, DEFAULT);

    /** The GraphQL operations. */
    public static final Names t = new Names();

    /** Sets the base URL from the setting. */
    public static void a(Context context) {
        b = System.getProperty(PROPERTY, DEFAULT);
    }

    public static class Names {
        public final String userByRestId = "UserByRestId";
        public final String userByScreenName = "UserByScreenName";
        public final String usersLookup = "UsersByRestIds";
        public final String createTweet = "CreateTweet";
    }
}
