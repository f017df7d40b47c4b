/*
 * Two constants whose Gson serialized names equal their constant names.
 */
package today.unfollow.android.helper;

import com.google.gson.annotations.SerializedName;

public enum CollectionTypeWorker {
    @SerializedName("FOLLOW_FOLLOWING") FOLLOW_FOLLOWING,
    @SerializedName("MUTED_BLOCKED") MUTED_BLOCKED
}
