package com.google.android.datatransport.runtime;

import today.unfollow.android.UnfollowToday;

/**
 * The program's own listener (the decompiler placed it in this package): nothing to do once the
 * app-open ad closes, the user is back on the activity beneath it.
 */
public final class a_2 implements UnfollowToday.OnShowAdCompleteListener {
	@Override
	public void onComplete() {
	}
}
