/*
 * Same rate-limit shape as RateLimitAction, but tagged with a CollectionType and a creation time
 * instead of being kept inside an action history; Gson maps it through the @SerializedName keys.
 */
package today.unfollow.android.sqlite.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

import today.unfollow.android.helper.CollectionType;

public class RateLimitStatusWorker implements Serializable {

    @SerializedName(value = "rate_limit_status")
    public RateLimit rate_limit_status;
    @SerializedName(value = "type")
    public CollectionType type;
    @SerializedName(value = "created_at")
    public Date created_at;

    /**
     * A separate class from RateLimitAction.RateLimit with identical JSON keys, so the same JSON
     * fits either one, but the two types are not assignable to each other.
     */
    public static class RateLimit implements Serializable {

        @SerializedName(value = "limit")
        public int limit;

        @SerializedName(value = "remaining")
        public int remaining;

        @SerializedName(value = "secondsUntilReset")
        public int second_until_reset;

        @SerializedName(value = "resetTimeInSeconds")
        public int reset_time_in_seconds;

    }

}
