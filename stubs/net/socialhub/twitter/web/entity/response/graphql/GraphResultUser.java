// Stand-in for the unserved X web client: a user entry of a GraphQL answer.
package net.socialhub.twitter.web.entity.response.graphql;

import com.google.gson.annotations.SerializedName;

public class GraphResultUser {
    @SerializedName("result")
    public GraphUserResult result;

    public GraphUserResult a() {
        return result;
    }
}
