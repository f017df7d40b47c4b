// Stand-in for the unserved X web client: users looked up by their ids.
package net.socialhub.twitter.web.entity.request.user;

public class GetUsersLookupRequest {
    /** The user ids. */
    public long[] a;
}
