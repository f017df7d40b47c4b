// Stand-in for the unserved X web client: one page of a user's id list.
package net.socialhub.twitter.web.entity.request.user;

public class GetUsersV1Request {
    public final String userId;
    public final int count;
    /** Null for the first page. */
    public final String cursor;

    private GetUsersV1Request(String userId, int count, String cursor) {
        this.userId = userId;
        this.count = count;
        this.cursor = cursor;
    }

    public static class GetUsersRequestBuilder {
        /** The user id. */
        public String a;
        /** The page size. */
        public int b;
        /** The cursor of the page. */
        public String c;

        public GetUsersV1Request a() {
            return new GetUsersV1Request(a, b, c);
        }
    }
}
