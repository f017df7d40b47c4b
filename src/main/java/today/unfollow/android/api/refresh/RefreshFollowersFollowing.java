/*
 * Holds a result enum with success, error and limit states, plus an empty callback interface.
 */
package today.unfollow.android.api.refresh;

public class RefreshFollowersFollowing {

    public enum ErrorMessageType {
        SUCCESS,
        ERROR,

        LIMIT
    }

    public interface CallBack {

    }


}
