// Stand-in for the unserved X web client: follow, mute and block actions.
package net.socialhub.twitter.web.internal;

import java.util.Collections;

import net.socialhub.http.HttpException;
import net.socialhub.http.Response;
import net.socialhub.twitter.web.entity.request.friendship.FriendshipRequest;
import net.socialhub.twitter.web.entity.response.graphql.GraphUser;
import net.socialhub.twitter.web.utility.Cookie;

public class FriendshipsResource extends AbstractResource {

    public FriendshipsResource(Cookie cookie) {
        super(cookie);
    }

    /** Block. */
    public Response<GraphUser> k(FriendshipRequest request) throws HttpException {
        return post("/1.1/blocks/create.json", request);
    }

    /** Follow. */
    public Response<GraphUser> l(FriendshipRequest request) throws HttpException {
        return post("/1.1/friendships/create.json", request);
    }

    /** Mute. */
    public Response<GraphUser> m(FriendshipRequest request) throws HttpException {
        return post("/1.1/mutes/users/create.json", request);
    }

    /** Unblock. */
    public Response<GraphUser> n(FriendshipRequest request) throws HttpException {
        return post("/1.1/blocks/destroy.json", request);
    }

    /** Unfollow. */
    public Response<GraphUser> o(FriendshipRequest request) throws HttpException {
        return post("/1.1/friendships/destroy.json", request);
    }

    /** Unmute. */
    public Response<GraphUser> p(FriendshipRequest request) throws HttpException {
        return post("/1.1/mutes/users/destroy.json", request);
    }

    private Response<GraphUser> post(String path, FriendshipRequest request) throws HttpException {
        return new Response<>(send("POST", path, Collections.singletonMap("user_id", request.userId), GraphUser.class));
    }
}
