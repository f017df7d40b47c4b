// Stand-in for the unserved X web client: the target of a follow, mute or block action.
package net.socialhub.twitter.web.entity.request.friendship;

public class FriendshipRequest {
    public final String userId;

    private FriendshipRequest(String userId) {
        this.userId = userId;
    }

    public static Builder c() {
        return new Builder();
    }

    public static class Builder {
        private String userId;

        public Builder b(String userId) {
            this.userId = userId;
            return this;
        }

        public FriendshipRequest a() {
            return new FriendshipRequest(userId);
        }
    }
}
