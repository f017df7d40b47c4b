package today.unfollow.android;

/**
 * Result of a background check: the value on success, the failure otherwise.
 */
public interface ScreeningCallback<T> {
	void callback(T data);

	void error(Throwable tr);
}
