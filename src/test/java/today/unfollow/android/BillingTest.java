/*
 * Drives MainActivity under Robolectric through its subscription and ad paths by calling the
 * billing callbacks directly (BillingSetupListener, PurchasesResponseHandler, MainCallbacks,
 * onPurchasesUpdated) with Purchase, SkuDetails and ProductDetails objects built from JSON. Each
 * test calls start() itself, which resets static ad state, starts a local X server and signs in
 * alice; stop() runs after every test and releases the activity, the lifecycle observer and the
 * server. Results are read from the static adFreeActive flag, the banner view, the pro menu item,
 * dialogs, toasts and the FullScreenAd showing slot.
 */
package today.unfollow.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.ads.FullScreenAd;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import localx.LocalXServer;

import net.bralelor.unfollowtools.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import today.unfollow.android.ads.Interstitials;

/** Subscription and ads, from MainActivity's start; the store's part (purchases, product lists) is played by the tests. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	/**
	 * Response code 0 is the billing library's OK code; every faked store answer below reuses this
	 * one result.
	 */
	static final BillingResult OK = BillingResult.newBuilder().setResponseCode(0).build();
	/**
	 * Set by start(); stop() checks both fields for null because a test can fail before start()
	 * assigns them.
	 */
	LocalXServer server;
	ActivityController<MainActivity> main;

	/** A fresh process: MainActivity started with alice signed in, any ad shown at the start closed by the user. */
	MainActivity start() throws Exception {
		// Static fields outlive a test in the same JVM, so the preloaded interstitial and the
		// navigation counter are cleared first; otherwise the navigation test would begin partway
		// through a count.
		Interstitials.ad = null;
		MainActivity.navigationCount = 0;
		server = TestHost.server();
		TestHost.osStart();
		TestHost.signIn(server, "alice");
		main = Robolectric.buildActivity(MainActivity.class).setup();
		TestHost.settle();
		// Advancing the main looper by a second lets delayed posts from startup run before any ad
		// shown at start is closed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		while (FullScreenAd.closeShowing()) TestHost.settle();
		return main.get();
	}

	/** The app goes to the background and leaves the process lifecycle (one for all tests), the server stops. */
	@After
	public void stop() {
		// Pausing and stopping moves the activity to the background before the observer is
		// removed.
		if (main != null) main.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The process lifecycle is a single owner shared by every test, so each test's application
		// must unregister itself here, or foreground events from later tests would reach it.
		ProcessLifecycleOwner.get().getLifecycle().removeObserver((UnfollowToday) RuntimeEnvironment.getApplication());
		FullScreenAd.closeShowing();
		if (server != null) server.stop();
	}

	/**
	 * Builds one monthly-product purchase with a fixed token; only the purchase state and the
	 * acknowledged flag change between calls.
	 */
	static List<Purchase> purchase(int state, boolean acknowledged) throws Exception {
		return Collections.singletonList(new Purchase("{\"productId\":\"ad_free_one_month\",\"purchaseToken\":\"t1\",\"purchaseTime\":1,"
				+ "\"purchaseState\":" + state + ",\"autoRenewing\":true,\"acknowledged\":" + acknowledged + "}", "sig"));
	}

	/**
	 * Checks the four places where ad-free status shows, and all must agree: for adFree true it
	 * expects the static flag set, the banner GONE, no request on the banner, and the pro menu
	 * item hidden; false expects the opposite of each.
	 */
	static void assertAdFree(MainActivity a, boolean adFree) {
		assertEquals(adFree, MainActivity.adFreeActive);
		assertEquals(adFree ? View.GONE : View.VISIBLE, a.binding.adView.getVisibility());
		assertEquals(adFree, a.binding.adView.request == null);
		assertEquals(!adFree, a.binding.navView.getMenu().findItem(R.id.nav_pro).isVisible());
	}

	@Test
	public void freeUserGetsConsentBannerAndInterstitialPreload() throws Exception {
		MainActivity a = start();
		// Robolectric has no store, so the billing client never reports ready.
		assertFalse(a.billingClient.isReady());
		assertAdFree(a, false);
		assertNotNull(Interstitials.ad);
		// The default 2 makes an unwritten key fail, so the assertion proves startup stored the
		// value 1.
		assertEquals(1, a.getSharedPreferences("UNFOLLOW_TODAY_PREF", Context.MODE_PRIVATE).getInt("consent_status", 2));
	}

	@Test
	public void restoresAnAcknowledgedSubscription() throws Exception {
		MainActivity a = start();
		BillingSetupListener setup = new BillingSetupListener(a);
		// The same purchase unacknowledged leaves ads on; only the acknowledged copy at the second
		// call turns them off.
		new PurchasesResponseHandler(setup, 0).onQueryPurchasesResponse(OK, purchase(0, false));
		TestHost.settle();
		assertAdFree(a, false);
		new PurchasesResponseHandler(setup, 0).onQueryPurchasesResponse(OK, purchase(0, true));
		TestHost.settle();
		assertAdFree(a, true);
	}

	@Test
	public void reconnectsThreeTimesAtMost() throws Exception {
		MainActivity a = start();
		// Five idle seconds let any reconnect scheduled during startup finish before the counter
		// is set by hand.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// From 0, one disconnect schedules one retry within a second, so the counter reads 1.
		a.retryCount = 0;
		new BillingSetupListener(a).onBillingServiceDisconnected();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, a.retryCount);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// At 3 the disconnect schedules nothing more, so after two seconds the counter is still 3.
		a.retryCount = 3;
		new BillingSetupListener(a).onBillingServiceDisconnected();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(3, a.retryCount);
	}

	@Test
	public void proMenuListsProductsByPriceAndStartsThePurchase() throws Exception {
		MainActivity a = start();
		List<SkuDetails> skus = new ArrayList<>();
		// The yearly product comes first and costs more, yet the dialog must list the monthly one
		// first. Micros come from the price text: "9.99" becomes "999", plus "0000", giving
		// 9990000.
		for (String[] p : new String[][] {{"ad_free_one_year", "19.99"}, {"ad_free_one_month", "9.99"}})
			skus.add(new SkuDetails("{\"productId\":\"" + p[0] + "\",\"type\":\"subs\",\"title\":\"" + p[0] + "\",\"price\":\"$"
					+ p[1] + "\",\"price_amount_micros\":" + p[1].replace(".", "") + "0000,\"price_currency_code\":\"USD\"}"));
		new MainCallbacks(a, 0).onSkuDetailsResponse(OK, skus);
		TestHost.settle();
		// The dialog's content container holds one button per product.
		ViewGroup content = ShadowDialog.getLatestDialog().findViewById(R.id.content);
		assertEquals(2, content.getChildCount());
		assertTrue(((Button) content.getChildAt(0)).getText().toString().startsWith("ad_free_one_month"));
		content.getChildAt(0).performClick();
		TestHost.settle();
		// The click closes the dialog before the purchase flow starts.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// no store: the billing library answers the purchase flow with an error
		assertEquals(a.getString(R.string.error_occurred), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void completedPurchaseMakesTheAppAdFree() throws Exception {
		MainActivity a = start();
		// State 4 leaves ads on; state 0 makes the app ad free even though it is unacknowledged,
		// unlike the restore path.
		a.onPurchasesUpdated(OK, purchase(4, false));
		TestHost.settle();
		assertAdFree(a, false);
		a.onPurchasesUpdated(OK, purchase(0, false));
		TestHost.settle();
		assertAdFree(a, true);
		UnfollowToday app = (UnfollowToday) a.getApplication();
		// Even after the second foreground move, with an app-open ad loaded, nothing is showing
		// while the app is ad free.
		app.onMoveToForeground();
		TestHost.settle();
		app.onMoveToForeground();
		assertNotNull(app.appOpenAd);
		assertNull(FullScreenAd.showing);
	}

	/**
	 * Settles, then gives the show a second, asserts the interstitial is the showing ad with the
	 * loading overlay hidden, and closes it so the next check starts clean.
	 */
	static void assertInterstitialShows(MainActivity a) throws Exception {
		TestHost.settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(FullScreenAd.showing instanceof com.google.android.gms.ads.interstitial.InterstitialAd);
		assertEquals(View.GONE, a.findViewById(R.id.loading_ads).getVisibility());
		FullScreenAd.closeShowing();
		TestHost.settle();
	}

	@Test
	public void interstitialsEveryTenNavigationsOnRefreshAndAfterTwentyActions() throws Exception {
		MainActivity a = start();
		View loading = a.findViewById(R.id.loading_ads);
		// Each round makes two menu navigations; the loading overlay stays hidden through every
		// round and shows only after the last.
		for (int i = 0; i < 10; i++) {
			assertEquals(View.GONE, loading.getVisibility());
			a.binding.navView.getMenu().performIdentifierAction(R.id.nav_pro, 0);
			a.binding.navView.getMenu().performIdentifierAction(R.id.nav_stats, 0);
			TestHost.settle();
		}
		assertEquals(View.VISIBLE, loading.getVisibility());
		assertInterstitialShows(a);
		// Refresh brings an interstitial straight away, without further navigations.
		shadowOf(a).clickMenuItem(R.id.menu_refresh);
		assertInterstitialShows(a);
		// what every 20th successful row action sends (UnfollowSuccessTask)
		a.sendBroadcast(new Intent("INTENT_TWITTER_START_ADS").putExtra("RECEIVE_TWITTER_START_ADS", true).setPackage(a.getPackageName()));
		assertInterstitialShows(a);
	}

	@Test
	public void proScreenOffersEachProductAndStartsItsPurchase() throws Exception {
		MainActivity a = start();
		// ProductDetails has no public constructor, so reflection builds one from JSON with a
		// single yearly offer at $19.99.
		Constructor<ProductDetails> details = ProductDetails.class.getDeclaredConstructor(String.class);
		details.setAccessible(true);
		// The static list is preset so the pro screen has a product to offer without a store.
		MainActivity.cachedList = Arrays.asList(details.newInstance("{\"productId\":\"ad_free_one_year\",\"type\":\"subs\",\"title\":\"Year\","
				+ "\"name\":\"One year\",\"subscriptionOfferDetails\":[{\"offerIdToken\":\"o1\",\"basePlanId\":\"y\",\"offerTags\":[],"
				+ "\"pricingPhases\":[{\"formattedPrice\":\"$19.99\",\"priceAmountMicros\":19990000,\"priceCurrencyCode\":\"USD\","
				+ "\"billingPeriod\":\"P1Y\",\"recurrenceMode\":1}]}]}"));
		a.binding.navView.getMenu().performIdentifierAction(R.id.nav_pro, 0);
		TestHost.settle();
		ViewGroup offers = a.findViewById(R.id.lower_layout);
		// One product gives exactly one offer button in the lower layout.
		assertEquals(1, offers.getChildCount());
		assertTrue(((Button) offers.getChildAt(0)).getText().toString().contains("$19.99"));
		offers.getChildAt(0).performClick();
		TestHost.settle();
		// With no store, launching the purchase ends in the error toast.
		assertEquals(a.getString(R.string.error_occurred), ShadowToast.getTextOfLatestToast());
	}
}
