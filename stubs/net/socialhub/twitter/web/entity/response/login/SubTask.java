// Stand-in for the unserved X web client: a pending step of the login flow.
package net.socialhub.twitter.web.entity.response.login;

import com.google.gson.annotations.SerializedName;

public class SubTask {
    @SerializedName("subtask_id")
    public String subtaskId;

    @SerializedName("enter_text")
    public EnterText enterText;

    public String a() {
        return subtaskId;
    }

    public static class EnterText {
        @SerializedName("header")
        public Header header;
    }

    public static class Header {
        @SerializedName("primary_text")
        public Text primaryText;
        @SerializedName("secondary_text")
        public Text secondaryText;
    }

    public static class Text {
        @SerializedName("text")
        public String text;
    }
}
