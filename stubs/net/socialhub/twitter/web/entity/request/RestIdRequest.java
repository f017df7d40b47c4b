// Stand-in for the unserved X web client: a user looked up by id.
package net.socialhub.twitter.web.entity.request;

public class RestIdRequest {
    /** The user id. */
    public String a;
}
