/*
 * Names eight account actions as constants; each serialized name equals its constant name, so Gson
 * writes and reads MUTE_ACTION as "MUTE_ACTION", and likewise for the rest.
 */
package today.unfollow.android.helper;

import com.google.gson.annotations.SerializedName;

public enum ActionType {
    @SerializedName("FOLLOW_ACTION") FOLLOW_ACTION,
    @SerializedName("UNFOLLOW_ACTION") UNFOLLOW_ACTION,
    @SerializedName("ADD_WHITELIST_ACTION") ADD_WHITELIST_ACTION,
    @SerializedName("REMOVE_WHITELIST_ACTION") REMOVE_WHITELIST_ACTION,
    @SerializedName("MUTE_ACTION") MUTE_ACTION,
    @SerializedName("UNMUTE_ACTION") UNMUTE_ACTION,
    @SerializedName("BLOCK_ACTION") BLOCK_ACTION,
    @SerializedName("UNBLOCK_ACTION") UNBLOCK_ACTION
}
