// Stand-in for the unserved X web client: an answer of the login flow.
package net.socialhub.twitter.web.entity.response.login;

import com.google.gson.annotations.SerializedName;

public class FlowResponse {
    @SerializedName("flow_token")
    public String flowToken;

    @SerializedName("status")
    public String status;

    @SerializedName("subtasks")
    public SubTask[] subtasks;

    public String a() {
        return flowToken;
    }

    public SubTask[] b() {
        return subtasks;
    }
}
