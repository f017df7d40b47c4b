/*
 * Lists user collections and their HISTORY_ counterparts; each serialized name equals its constant
 * name, so Gson stores HISTORY_FOLLOWER as the text "HISTORY_FOLLOWER".
 */
package today.unfollow.android.helper;

import com.google.gson.annotations.SerializedName;

public enum CollectionType {
    @SerializedName("FOLLOW") FOLLOW,
    @SerializedName("FOLLOWING") FOLLOWING,
    @SerializedName("MUTED") MUTED,
    @SerializedName("BLOCKED") BLOCKED,
    @SerializedName("FAN") FAN,
    @SerializedName("NONFAN") NONFAN,
    @SerializedName("MUTUAL") MUTUAL,
    @SerializedName("INACTIVE") INACTIVE,
    @SerializedName("WHITELIST") WHITELIST,
    /**
     * StatsHelper reads HISTORY_FOLLOWER and HISTORY_UNFOLLOWER rows to count changes per day and
     * to find the oldest history day.
     */
    @SerializedName("HISTORY_FOLLOWER") HISTORY_FOLLOWER,
    @SerializedName("HISTORY_UNFOLLOWER") HISTORY_UNFOLLOWER,
    @SerializedName("HISTORY_FOLLOWING") HISTORY_FOLLOWING,
    @SerializedName("HISTORY_UNFOLLOWING") HISTORY_UNFOLLOWING,
    @SerializedName("HISTORY_MUTED") HISTORY_MUTED,
    @SerializedName("HISTORY_UNMUTED") HISTORY_UNMUTED,
    @SerializedName("HISTORY_BLOCKED") HISTORY_BLOCKED,
    @SerializedName("HISTORY_UNBLOCKED") HISTORY_UNBLOCKED
}
