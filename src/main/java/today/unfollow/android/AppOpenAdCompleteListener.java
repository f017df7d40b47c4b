package today.unfollow.android;

/**
 * Nothing to do once the app-open ad closes: the user is back on the activity beneath it.
 */
public final class AppOpenAdCompleteListener implements UnfollowToday.OnShowAdCompleteListener {
	@Override
	public void onComplete() {
	}
}
