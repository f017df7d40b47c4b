/*
 * Computes and shows refresh progress in two steps that share a one-element int array. Mode 0
 * reads the latest follow/following refresh worker and its fetched batches and writes a percentage
 * into progress[0]. It then posts a mode 1 copy holding the same array to the main looper. Mode 1
 * shows or hides the progress bar from that value. When there is no unfinished worker, mode 0
 * instead asks MainTask mode 1 to hide the layout.
 */
package today.unfollow.android;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;
import java.util.Locale;

import today.unfollow.android.api.refresh.RefreshWorker;
import today.unfollow.android.helper.CollectionType;
import today.unfollow.android.helper.CollectionTypeWorker;
import today.unfollow.android.sqlite.DBException;
import today.unfollow.android.sqlite.entities.UserFetch;

public final class RefreshProgressTask implements Runnable {
	public final MainActivity activity;
	public final int[] progress;
	public final int mode;

	public RefreshProgressTask(MainActivity activity, int[] progress, int mode) {
		this.mode = mode;
		this.activity = activity;
		this.progress = progress;
	}

	@Override
	public void run() {
		switch (mode) {
			case 0:
				run0();
				break;
			default:
				run1();
				break;
		}
	}

	private void run1() {
		int percentage = progress[0];

		// Only values strictly between 0 and 100 show the bar; 0, or 100 for a finished fetch,
		// hides the layout.
		if (percentage > 0 && percentage < 100) {
			this.activity.binding.progressBar.setProgress(percentage);
			this.activity.binding.progressText.setText(String.format(Locale.getDefault(), "%d%%", progress[0]));
			this.activity.binding.progressLayout.setVisibility(View.VISIBLE);
		} else {
			this.activity.binding.progressLayout.setVisibility(View.GONE);
		}
	}

	private void run0() {
		try {
			RefreshWorker worker = new RefreshWorker(this.activity,
					CollectionTypeWorker.FOLLOW_FOLLOWING).findLatestByUser(MainActivity.currentUser);
			if (worker != null && !worker.isWorkFinished(this.activity, CollectionTypeWorker.FOLLOW_FOLLOWING)) {
				worker.followList = new UserFetch(this.activity, CollectionType.FOLLOW).listByFetchWorkId(worker.id);
				worker.followingList = new UserFetch(this.activity, CollectionType.FOLLOWING).listByFetchWorkId(worker.id);

				// Each side stays at 100 when the account's value for that side is zero or less.
				int followerProgress = 100;
				int followingProgress = 100;
				int followerFetchCount = 0;
				List<UserFetch> userFetches = worker.followList;
				if (userFetches != null) {
					for (UserFetch userFetch1 : userFetches) {
						followerFetchCount += userFetch1.user_ids != null ? userFetch1.user_ids.length : 0;
					}
				}
				int followingFetchCount = 0;
				List<UserFetch> userFetches1 = worker.followingList;
				if (userFetches1 != null) {
					for (UserFetch userFetch1 : userFetches1) {
						followingFetchCount += userFetch1.user_ids != null ? userFetch1.user_ids.length : 0;
					}
				}
				if (Math.toIntExact(MainActivity.currentUser.account.c()) > 0) {
					// Integer division truncates: 250 ids against a c() of 1000 gives 25, and 999
					// gives 99; toIntExact throws ArithmeticException if the value does not fit an
					// int.
					followerProgress =
							(followerFetchCount * 100) / Math.toIntExact(MainActivity.currentUser.account.c());
				}
				if (Math.toIntExact(MainActivity.currentUser.account.d()) > 0) {
					followingProgress =
							(followingFetchCount * 100) / Math.toIntExact(MainActivity.currentUser.account.d());
				}
				// Both sides above 0 take the lower, e.g. 40 and 70 give 40; a side at 0 defers to
				// the other, and both at 0 give 0.
				if (followingProgress > 0 && followerProgress > 0) {
					progress[0] = Math.min(followerProgress,
							followingProgress);
				} else if (followerProgress == 0 && followingProgress > 0) {
					progress[0] = followingProgress;
				} else if (followingProgress == 0 && followerProgress > 0) {
					progress[0] = followerProgress;
				} else {
					progress[0] = 0;
				}
			} else {
				// progress[0] is left unchanged here and after a DBException, so mode 1 redraws
				// from the previous value.
				this.activity.runOnUiThread(new MainTask(1, this.activity));
			}
		} catch (DBException e) {
			e.printStackTrace();
		}
		new Handler(Looper.getMainLooper()).post(new RefreshProgressTask(this.activity, progress, 1));
	}
}
