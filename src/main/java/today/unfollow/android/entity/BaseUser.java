package today.unfollow.android.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

import net.socialhub.twitter.web.entity.response.graphql.GraphUser;
import net.socialhub.twitter.web.utility.Cookie;

public class BaseUser implements Serializable {
    @SerializedName("id")
    public long id;

    @SerializedName("user_id")
    public String userId;

    @SerializedName("created_at")
    public Date createdAt;

    @SerializedName("updated_at")
    public Date updatedAt;

    @SerializedName("account")
    public GraphUser account;

    @SerializedName("cookie")
    public Cookie cookie;

    /**
     * Equality compares only userId, so records with different ids but the same userId are equal;
     * userId must be non-null on the receiver.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof BaseUser) {
            return this.userId.equals(((BaseUser) obj).userId);
        }
        return false;
    }
}
