/*
 * Application class that records the started activity and tries to show an app-open ad whenever
 * the process comes to the foreground. onCreate registers it for activity and process lifecycle
 * events, applies theme settings and sets up the ads library. onMoveToForeground hands the last
 * recorded activity to AppOpenAdManager, which keeps a single ad for up to four hours and loads a
 * new one after each showing. The static adShowing flag, checked together with
 * Interstitials.adShowing, keeps full-screen ads from overlapping.
 */
package today.unfollow.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.internal.client.zzco;
import com.google.android.gms.ads.internal.client.zzej;
import com.google.android.gms.ads.internal.client.zzff;
import com.google.android.gms.ads.internal.util.client.zzm;
import com.google.android.material.color.DynamicColors;
import com.google.android.material.color.DynamicColorsOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.bralelor.unfollowtools.R;

import today.unfollow.android.activity.LoginActivity;
import today.unfollow.android.activity.LoginWebviewActivity;
import today.unfollow.android.ads.Interstitials;
import today.unfollow.android.helper.ThemeHelper;

public class UnfollowToday extends Application implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
	/**
	 * Holds the loaded ad; it is cleared after the ad is dismissed or fails to show, so a shown ad
	 * is never reused.
	 */
	public AppOpenAd appOpenAd = null;

	/**
	 * True from the load request until either load callback runs, so overlapping loadAd calls
	 * return early.
	 */
	public boolean isLoadingAd = false;
	public AppOpenAdManager adManager;
	/**
	 * Set just before showing and cleared in the dismissed and failed-to-show callbacks; while it
	 * is true, onActivityStarted leaves currentActivity unchanged.
	 */
	public static boolean adShowing = false;
	public Activity currentActivity = null;

	public class AppOpenAdManager {
		public long loadTime = 0;

		public AppOpenAdManager() {
		}

		public boolean isAdAvailable() {
			// 4 * 3600000 ms is four hours: an ad loaded 3 h 59 min ago counts as available, one
			// loaded 4 h ago does not, and a new load may then start.
			return appOpenAd != null && (new Date().getTime() - loadTime) < 4 * 3600000;
		}

		public void loadAd(final Activity activity) {
			// Do not load ad if there is an unused ad or one is already loading.
			if (isLoadingAd || isAdAvailable()) {
				return;
			}
			AdRequest request = new AdRequest(new AdRequest.Builder());

			// Set before the request and reset in both the failure callback a and the success
			// callback b, so a failed load allows a later attempt; b also stamps loadTime.
			isLoadingAd = true;
			AppOpenAd.b(
					activity, "ca-app-pub-0000000000000000/0000000000", request,
					new AppOpenAd.AppOpenAdLoadCallback() {
						@Override
						public void a(LoadAdError loadAdError) {
							Log.d("AppOpenAdManager", loadAdError.b);
							isLoadingAd = false;
						}

						@Override
						public void b(Object ad) {
							appOpenAd = (AppOpenAd) ad;
							Log.d("AppOpenAdManager", "Ad was loaded.");
							isLoadingAd = false;
							loadTime = (new Date()).getTime();
						}
					});
		}

		public void showAdIfAvailable(
				@NonNull final Activity activity,
				@NonNull final OnShowAdCompleteListener onShowAdCompleteListener) {
			if (adShowing || Interstitials.adShowing) {
				Log.d("AppOpenAdManager", "The app open ad is already showing.");
				return;
			}

			if (!isAdAvailable()) {
				Log.d("AppOpenAdManager", "The app open ad is not ready yet.");
				// With no usable ad a load starts and, on MainActivity, refreshing is set for
				// MainTask mode 3 to consume.
				loadAd(activity);
				if (activity instanceof MainActivity) {
					MainActivity.refreshing = true;
				}
				return;
			}

			// The ad-free and login-screen checks come after the availability check, so a loaded
			// ad stays cached for a later foreground.
			if (MainActivity.adFreeActive) {
				return;
			}
            Log.d("AppOpenAdManager", "Ready To Load");

			if ((activity instanceof LoginActivity) || (activity instanceof LoginWebviewActivity)) {
				return;
			}

			// The callbacks are attached before adShowing is set and the ad shown; both a and b
			// clear the ad, reset adShowing, notify the listener and load the next one.
			appOpenAd.c(
					new FullScreenContentCallback() {
						@Override
						public void a() {
							Log.d("AppOpenAdManager", "Ad dismissed fullscreen content.");
							appOpenAd = null;
							adShowing = false;
							onShowAdCompleteListener.onComplete();
							loadAd(activity);
						}

						@Override
						public void b(AdError adError) {
							Log.d("AppOpenAdManager", adError.b);
							appOpenAd = null;
							adShowing = false;
							onShowAdCompleteListener.onComplete();
							loadAd(activity);
						}

						@Override
						public void c() {
							Log.d("AppOpenAdManager", "Ad showed fullscreen content.");
						}
					});
			adShowing = true;
			appOpenAd.d(activity);
		}
	}

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex.install runs here so classes in secondary dex files can load on older Android
		// versions.
		MultiDex.install(base);
	}

	public interface OnShowAdCompleteListener {
		void onComplete();
	}

	@Override
	public void onActivityStarted(Activity activity) {
		// Track the current activity only while no ad is showing.
		if (!adShowing) {
			currentActivity = activity;
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerActivityLifecycleCallbacks(this);
		// The stored theme choice and dynamic colours switch of the settings screen.
		ThemeHelper.applyNightMode(getSharedPreferences("UNFOLLOW_TODAY_PREF", Context.MODE_PRIVATE)
				.getString(getString(R.string.set_theme_choice), "daynight"));
		// The precondition is checked per activity and reads the default shared preferences, not
		// UNFOLLOW_TODAY_PREF; with no stored value, dynamic colours stay off.
		DynamicColors.applyToActivitiesIfAvailable(this, new DynamicColorsOptions.Builder()
				.setPrecondition((activity, theme) -> PreferenceManager.getDefaultSharedPreferences(activity)
						.getBoolean(getString(R.string.set_dynamic_colors), false))
				.build());

		zzej.c().d(this, new AdsInitListener());

		RequestConfiguration.Builder builder = new RequestConfiguration.Builder();
		List<String> testDeviceIds = Arrays.asList("A1834C618F2AE45EC156C1C71E2F23E3", "D6E798686A5A283784B38B9A9BAAC9DF",
				"FC1FFA84AFA0EE387C465FA05DCEEF0A", "6CDDDBA4C634A7DA51D4928D9AD2F21E",
				"673BCAC9CF0FC42EAECC66CF5EEAEF7A");
		// The builder's list a is emptied and refilled with the IDs above, and the configuration
		// is built from a and b.
		ArrayList testDevices = builder.a;
		testDevices.clear();
		if (testDeviceIds != null) {
			testDevices.addAll(testDeviceIds);
		}
		RequestConfiguration configuration = new RequestConfiguration(builder.a, builder.b);

		// Store the configuration and push it to the ads client if one is connected.
		zzej mobileAds = zzej.c();
		synchronized (mobileAds.e) {
			RequestConfiguration previous = mobileAds.g;
			mobileAds.g = configuration;
			zzco client = mobileAds.f;
			// The new configuration is always stored under lock e, but passed on through f only
			// when f exists and the previous configuration's a or b is not -1; a RemoteException
			// is only logged.
			if (client != null && (previous.a != -1 || previous.b != -1)) {
				try {
					client.m4(new zzff(configuration));
				} catch (RemoteException e) {
					zzm.e("Unable to set request configuration parcel.", e);
				}
			}
		}

		// The process-level observer calls onMoveToForeground when the app as a whole starts, not
		// for each activity.
		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
		adManager = new AppOpenAdManager();
	}

	/** LifecycleObserver method that shows the app open ad when the app moves to foreground. */
	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	public void onMoveToForeground() {
		// Show the ad (if available) when the app moves to foreground.
		adManager.showAdIfAvailable(currentActivity, new AppOpenAdCompleteListener());
	}

	/** The analytics trackers the screens ask for; only the app tracker exists. */
	public enum TrackerType {
		APP_TRACKER
	}

	private com.google.android.gms.analytics.Tracker appTracker;

	/** Made on first use and kept for the life of the process. */
	public com.google.android.gms.analytics.Tracker getTracker(TrackerType trackerType) {
		if (appTracker == null) {
			appTracker = new com.google.android.gms.analytics.Tracker();
		}
		return appTracker;
	}
}
