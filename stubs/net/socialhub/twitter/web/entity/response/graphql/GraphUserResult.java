// Stand-in for the unserved X web client: a user and its id.
package net.socialhub.twitter.web.entity.response.graphql;

import com.google.gson.annotations.SerializedName;

public class GraphUserResult {
    @SerializedName("rest_id")
    public String restId;

    @SerializedName("legacy")
    public GraphUser legacy;

    public GraphUser a() {
        return legacy;
    }

    public String b() {
        return restId;
    }
}
