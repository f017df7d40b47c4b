// Stand-in for the unserved X web client: a GraphQL answer.
package net.socialhub.twitter.web.entity.response.graphql;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GraphRoot {
    @SerializedName("data")
    public Data data;

    public Data a() {
        return data;
    }

    public static class Data {
        @SerializedName("user")
        public GraphResultUser user;

        @SerializedName("users")
        public List<GraphResultUser> users;

        /** The one user asked for, or null. */
        public GraphUserResult a() {
            return user != null ? user.a() : null;
        }

        /** The users asked for. */
        public List<GraphResultUser> b() {
            return users;
        }
    }
}
