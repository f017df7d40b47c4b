/*
 * Data holder for one rate-limit reading and the time it was taken; ActionHistory keeps a list of
 * these in rate_limit_list.
 */
package today.unfollow.android.sqlite.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class RateLimitAction implements Serializable {

    @SerializedName(value = "rate_limit_status")
    public RateLimit rate_limit_status;
    @SerializedName(value = "created_at")
    public Date created_at;

    public static class RateLimit implements Serializable {

        @SerializedName(value = "limit")
        public int limit;

        @SerializedName(value = "remaining")
        public int remaining;

        /**
         * The JSON keys are camelCase while the fields are snake_case, so these annotations decide
         * which JSON key fills each field.
         */
        @SerializedName(value = "secondsUntilReset")
        public int second_until_reset;

        @SerializedName(value = "resetTimeInSeconds")
        public int reset_time_in_seconds;

    }

}
