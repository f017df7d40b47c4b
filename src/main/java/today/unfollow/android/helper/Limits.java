/*
 * Declares an empty public class with no fields or methods.
 */
package today.unfollow.android.helper;

public class Limits {
}
