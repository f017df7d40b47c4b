/*
 * Gson maps an error body's "errors" array into this list of entries, each carrying a numeric code
 * and a message.
 */
package today.unfollow.android.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TwitterError implements Serializable {
    @SerializedName("errors")
    public List<Error> errors;

    public static class Error implements Serializable {
        @SerializedName("code")
        public int code;

        @SerializedName("message")
        public String message;
    }
}
