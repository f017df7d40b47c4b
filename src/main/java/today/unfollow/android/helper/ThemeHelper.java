package today.unfollow.android.helper;

public class ThemeHelper {
    /**
     * Constant names are lowercase, so name() returns them as written.
     */
    public enum themes {
        light,
        dark,
        daynight
    }
}
