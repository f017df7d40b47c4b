/*
 * Holds fixed per-operation request budgets as shared constants. Each LimitValues pairs a request
 * count with a reset time, and all ten use the same reset value of 15 while differing only in
 * count.
 */
package today.unfollow.android.helper;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TwitterLimits implements Serializable {

    /**
     * Read-style list lookups (followers, following, muted, blocked) get 15 requests. The
     * write-style actions below (follow, unfollow, mute, unmute, block, unblock) get 5.
     */
    @SerializedName("followers_limit")
    public static final LimitValues followers = new LimitValues(15, 15);

    @SerializedName("following_limit")
    public static final LimitValues following = new LimitValues(15, 15);

    @SerializedName("follow_limit")
    public static final LimitValues follow = new LimitValues(5, 15);

    @SerializedName("unfollow_limit")
    public static final LimitValues unfollow = new LimitValues(5, 15);

    @SerializedName("muted_limit")
    public static final LimitValues muted = new LimitValues(15, 15);

    @SerializedName("mute_limit")
    public static final LimitValues mute = new LimitValues(5, 15);

    @SerializedName("unmute_limit")
    public static final LimitValues unmute = new LimitValues(5, 15);

    @SerializedName("blocked_limit")
    public static final LimitValues blocked = new LimitValues(15, 15);

    @SerializedName("block_limit")
    public static final LimitValues block = new LimitValues(5, 15);

    @SerializedName("unblock_limit")
    public static final LimitValues unblock = new LimitValues(5, 15);

    /**
     * The fields are public and mutable, and each constant is a single shared instance, so
     * changing a field changes it for every reader.
     */
    public static class LimitValues implements Serializable {
        @SerializedName("number_of_requests")
        public int numberOfRequests;

        @SerializedName("reset_time")
        public int resetTime;

        private LimitValues(int numberOfRequests, int resetTime) {
            this.numberOfRequests = numberOfRequests;
            this.resetTime = resetTime;
        }
    }
}
