// Stand-in for the unserved X web client: users and their id lists.
package net.socialhub.twitter.web.internal;

import java.util.Collections;

import net.socialhub.http.HttpException;
import net.socialhub.http.Response;
import net.socialhub.twitter.web.entity.request.RestIdRequest;
import net.socialhub.twitter.web.entity.request.user.GetUsersV1Request;
import net.socialhub.twitter.web.entity.response.graphql.GraphRoot;
import net.socialhub.twitter.web.entity.response.v1.IdsRoot;
import net.socialhub.twitter.web.utility.Cookie;
import net.socialhub.twitter.web.utility.EndPoints;

public class UsersResource extends AbstractResource {

    public UsersResource(Cookie cookie) {
        super(cookie);
    }

    /** A user by id. */
    public Response<GraphRoot> l(RestIdRequest request) throws HttpException {
        return g(EndPoints.t.userByRestId, Collections.singletonMap("userId", request.a));
    }

    /** A page of follower ids. */
    public Response<IdsRoot> m(GetUsersV1Request request) throws HttpException {
        return ids("/1.1/followers/ids.json", request);
    }

    /** A page of following ids. */
    public Response<IdsRoot> n(GetUsersV1Request request) throws HttpException {
        return ids("/1.1/friends/ids.json", request);
    }

    /** A page of muted ids. */
    public Response<IdsRoot> o(GetUsersV1Request request) throws HttpException {
        return ids("/1.1/mutes/users/ids.json", request);
    }

    /** A page of blocked ids. */
    public Response<IdsRoot> k(GetUsersV1Request request) throws HttpException {
        return ids("/1.1/blocks/ids.json", request);
    }

    private Response<IdsRoot> ids(String path, GetUsersV1Request request) throws HttpException {
        String query = "?stringify_ids=true&user_id=" + encode(request.userId) + "&count=" + request.count
                + "&cursor=" + encode(request.cursor != null ? request.cursor : "-1");
        return new Response<>(send("GET", path + query, null, IdsRoot.class));
    }
}
