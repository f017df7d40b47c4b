// Stand-in for the unserved X web client: where a login flow stands.
package net.socialhub.twitter.web.utility;

import net.socialhub.twitter.web.entity.response.login.FlowResponse;

public class CookieFlow {
    /** The flow's cookies; the session's once the flow ends. */
    public final Cookie a;
    /** The flow token. */
    public final String b;
    /** The last answer, with the pending subtasks. */
    public final FlowResponse c;

    public CookieFlow(Cookie cookie, String flowToken, FlowResponse response) {
        this.a = cookie;
        this.b = flowToken;
        this.c = response;
    }
}
