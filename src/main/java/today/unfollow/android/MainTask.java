/*
 * Runs one of five MainActivity jobs chosen by mode; RefreshProgressTask, for example, uses mode
 * 1. Mode 0 counts stored collections and posts badge numbers to the main looper. Modes 1 and 2
 * hide the progress layout, or the ads and the pro menu item. Mode 3 loads an interstitial, may
 * ask for consent and shows the banner. The default retries the billing connection. The payload is
 * a MainActivity except in the default mode, where it is a BillingSetupListener.
 */
package today.unfollow.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Date;

import net.bralelor.unfollowtools.R;

import today.unfollow.android.ads.Banner;
import today.unfollow.android.ads.Interstitials;
import today.unfollow.android.helper.CollectionType;
import today.unfollow.android.helper.Consent;
import today.unfollow.android.sqlite.DBException;
import today.unfollow.android.sqlite.entities.UserCollection;
import today.unfollow.android.sqlite.entities.UserHistory;

public final class MainTask implements Runnable {
	public final Object payload;
	public final int mode;

	public MainTask(int mode, final Object payload) {
		this.mode = mode;
		this.payload = payload;
	}

	@Override
	public void run() {
		switch (this.mode) {
			case 0:
				MainActivity activity = (MainActivity) this.payload;
				try {
					// Every count reads MainActivity.currentUser, which must be set before this
					// runs.
					int newFollowers = (new UserHistory(activity, CollectionType.HISTORY_FOLLOWER)).countBetweenDates(MainActivity.currentUser, new Date(), new Date());
					int newUnfollowers =
							(new UserHistory(activity, CollectionType.HISTORY_UNFOLLOWER)).countBetweenDates(MainActivity.currentUser, new Date(), new Date());
					int fa = (new UserCollection(activity, CollectionType.FAN)).countUserIds(MainActivity.currentUser);
					int nf = (new UserCollection(activity, CollectionType.NONFAN)).countUserIds(MainActivity.currentUser);
					int mu = (new UserCollection(activity, CollectionType.MUTUAL)).countUserIds(MainActivity.currentUser);
					int in = (new UserCollection(activity, CollectionType.INACTIVE)).countUserIds(MainActivity.currentUser);
					int me = (new UserCollection(activity, CollectionType.MUTED)).countUserIds(MainActivity.currentUser);
					int bl = (new UserCollection(activity, CollectionType.BLOCKED)).countUserIds(MainActivity.currentUser);
					int wh = (new UserCollection(activity, CollectionType.WHITELIST)).countUserIds(MainActivity.currentUser);
					// Note the order passed: nf precedes fa, and the two history counts come
					// before mu, in, me, bl and wh.
					MenuBadgeUpdater badgeUpdater = new MenuBadgeUpdater(activity, nf, fa, newFollowers, newUnfollowers, mu, in,
							me, bl, wh);
					new Handler(Looper.getMainLooper()).post(badgeUpdater);
				} catch (DBException e) {
					throw new RuntimeException(e);
				}

				break;

			case 1:
				final MainActivity activity1 = (MainActivity) this.payload;
				activity1.binding.progressLayout.setVisibility(View.GONE);
				break;

			case 2:
				final MainActivity activity2 = (MainActivity) this.payload;
				activity2.binding.adView.a();
				activity2.binding.navView.getMenu().findItem(R.id.nav_pro).setVisible(false);
				activity2.binding.adView.setVisibility(View.GONE);
				break;

			case 3:
				final MainActivity mainActivity = (MainActivity) this.payload;
				// The refreshing flag, set by UnfollowToday's app-open manager when its ad was not
				// ready on MainActivity, is consumed here: it selects loadAd(true) once and is
				// then cleared.
				if (MainActivity.refreshing) {
					new Interstitials(mainActivity).loadAd(true);
					MainActivity.refreshing = false;
				} else {
					new Interstitials(mainActivity).loadAd(false);
				}
				SharedPreferences prefs = mainActivity.getSharedPreferences("UNFOLLOW_TODAY_PREF", Context.MODE_PRIVATE);
				// A missing consent_status counts as 2, so with no stored value consent is
				// requested; the request is skipped while the activity is finishing.
				boolean privacyOptionsRequired =
						prefs.getInt("consent_status", 2) == 2;
				if (privacyOptionsRequired && !mainActivity.isFinishing()) {
					Consent consent = new Consent();
					consent.requestConsent(mainActivity, false);
				}
				mainActivity.binding.adView.setVisibility(View.VISIBLE);
				Banner.showBanner(mainActivity, mainActivity.binding.adView);
				break;

			default:
				BillingSetupListener listener = (BillingSetupListener) this.payload;
				MainActivity activity3 = listener.activity;
				// Each retry gives the billing client a fresh BillingSetupListener for the same
				// activity and bumps retryCount after the call.
				activity3.billingClient.startConnection(new BillingSetupListener(activity3));
				activity3.retryCount++;
		}
	}
}
