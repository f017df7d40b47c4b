/*
 * Holds a success, error and limit result enum and an empty callback interface.
 */
package today.unfollow.android.api.refresh;

public class RefreshMutedBlocked {

    public enum ErrorMessageType {
        SUCCESS,
        ERROR,

        LIMIT
    }

    public interface CallBack {

    }
}
