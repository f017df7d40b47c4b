package today.unfollow.x;

public final class BuildConfig {
}
