// Stand-in for the unserved X web client: a tweet to post.
package net.socialhub.twitter.web.entity.request;

public class CreateTweetRequest {
    /** The text. */
    public String a;
}
