/*
 * Checked exception holding only a message, which callers of the user store must catch or declare.
 */
package today.unfollow.android.sqlite;

public class DBException extends Exception {
    public DBException(String message) {
        super(message);
    }
}
