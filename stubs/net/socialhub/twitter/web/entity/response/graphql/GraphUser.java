// Stand-in for the unserved X web client: a user's profile.
package net.socialhub.twitter.web.entity.response.graphql;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GraphUser implements Serializable {
    /** yyyy-MM-dd'T'HH:mm:ss.SSS'Z' */
    @SerializedName("created_at")
    public String createdAt;
    @SerializedName("description")
    public String description;
    @SerializedName("followers_count")
    public long followersCount;
    @SerializedName("friends_count")
    public long friendsCount;
    @SerializedName("location")
    public String location;
    @SerializedName("name")
    public String name;
    @SerializedName("profile_banner_url")
    public String bannerUrl;
    @SerializedName("profile_image_url_https")
    public String imageUrl;
    @SerializedName("screen_name")
    public String screenName;
    @SerializedName("status")
    public Status status;
    @SerializedName("statuses_count")
    public long statusesCount;
    @SerializedName("default_profile_image")
    public boolean defaultProfileImage;
    @SerializedName("protected")
    public boolean isProtected;
    @SerializedName("verified")
    public boolean verified;

    public String a() { return createdAt; }
    public String b() { return description; }
    public long c() { return followersCount; }
    public long d() { return friendsCount; }
    public String e() { return location; }
    public String f() { return name; }
    public String g() { return bannerUrl; }
    public String h() { return imageUrl; }
    public String i() { return screenName; }
    public String getScreenName() { return screenName; }
    public Status j() { return status; }
    public long k() { return statusesCount; }
    public boolean l() { return defaultProfileImage; }
    public boolean m() { return isProtected; }
    public boolean n() { return verified; }

    /** The user's last tweet. */
    public static class Status implements Serializable {
        /** EEE MMM dd HH:mm:ss Z yyyy */
        @SerializedName("created_at")
        public String createdAt;
    }
}
