package today.unfollow.android.entity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

import net.socialhub.twitter.web.entity.response.graphql.GraphUser;
import net.socialhub.twitter.web.utility.Cookie;

import today.unfollow.android.sqlite.DBException;
import today.unfollow.android.sqlite.entities.User;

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
     * Saves this account and asks the screens to refresh the header.
     */
    public void saveAndRefreshHeader(Context context) {
        try {
            new User(context).saveAccount(this);
        } catch (DBException e) {
            e.printStackTrace();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("ARG_REFRESH_HEADER", true);
        Intent intent = new Intent("RECEIVE_REFRESH_ACTION");
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Equality and the hash code use only userId, so records with different ids but the same userId
     * are equal; userId must be non-null on the receiver.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof BaseUser) {
            return this.userId.equals(((BaseUser) obj).userId);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.userId.hashCode();
    }
}
