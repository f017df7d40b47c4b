/*
 * Three constants, each serialized by Gson under the same text as its name.
 */
package today.unfollow.android.helper;

import com.google.gson.annotations.SerializedName;

public enum LimitType {
    @SerializedName("APP_LIMIT") APP_LIMIT,
    @SerializedName("TWITTER_LIMIT") TWITTER_LIMIT,
    @SerializedName("UNKNOWN_ERROR") UNKNOWN_ERROR
}
