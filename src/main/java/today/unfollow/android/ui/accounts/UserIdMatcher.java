/*
 * LongPredicate that tests whether a long id equals the numeric user id of the given TwitterUser.
 * It is used with anyMatch over cached id arrays to mark users as in the follower or following
 * set. Every kind value, including values above 3, compares the same way, so kind does not change
 * the result.
 */
package today.unfollow.android.ui.accounts;

import java.util.function.LongPredicate;

import today.unfollow.android.sqlite.entities.TwitterUser;

public final class UserIdMatcher implements LongPredicate {

    public final int kind;
    public final TwitterUser user;

    public UserIdMatcher(TwitterUser user, int kind) {
        this.kind = kind;
        this.user = user;
    }

    @Override
    public final boolean test(long id) {
        int kind = this.kind;
        TwitterUser twitterUser = this.user;
        boolean matches = false;
        switch (kind) {
            case 0:
                // The string id is parsed again on each test, once per array element during
                // anyMatch; a non-numeric user_id makes Long.parseLong throw
                // NumberFormatException.
                if (id == Long.parseLong(twitterUser.user_id)) {
                    matches = true;
                }
                return matches;
            case 1:
                if (id == Long.parseLong(twitterUser.user_id)) {
                    matches = true;
                }
                return matches;
            case 2:
                if (id == Long.parseLong(twitterUser.user_id)) {
                    matches = true;
                }
                return matches;
            case 3:
                if (id == Long.parseLong(twitterUser.user_id)) {
                    matches = true;
                }
                return matches;
            default:
                if (id == Long.parseLong(twitterUser.user_id)) {
                    matches = true;
                }
                return matches;
        }
    }
}
