// Stand-in for the unserved X web client: one client per session cookie.
package net.socialhub.twitter.web;

import net.socialhub.twitter.web.internal.AbstractResource;
import net.socialhub.twitter.web.internal.FriendshipsResource;
import net.socialhub.twitter.web.internal.UsersResource;
import net.socialhub.twitter.web.utility.Cookie;

public class TwitterWebClientImpl implements TwitterWebClient {

    /** Tweets (GraphQL mutations such as CreateTweet). */
    public final AbstractResource c;
    /** Users (the same resource as a()). */
    public final AbstractResource e;

    private final UsersResource users;
    private final FriendshipsResource friendships;

    public TwitterWebClientImpl(Cookie cookie) {
        users = new UsersResource(cookie);
        friendships = new FriendshipsResource(cookie);
        e = users;
        c = new AbstractResource(cookie) {
        };
    }

    @Override
    public UsersResource a() {
        return users;
    }

    public FriendshipsResource b() {
        return friendships;
    }
}
