/*
 * Checks that the application sets up ads at start and loads an app-open ad once the app first
 * comes to the foreground.
 */
package today.unfollow.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.internal.client.zzej;

import net.bralelor.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnfollowTodayTest {
	@Test
	public void startsAdsAndLoadsAnAppOpenAdOnTheFirstForeground() throws Exception {
		UnfollowToday app = (UnfollowToday) RuntimeEnvironment.getApplication();
		// The ads configuration built at application start must list this test device id.
		assertTrue(zzej.c().g.getTestDeviceIds().contains("A1834C618F2AE45EC156C1C71E2F23E3"));
		TestHost.osStart();
		// After osStart the process lifecycle exists, and the app must have registered an observer
		// on it.
		assertTrue(((androidx.lifecycle.LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).getObserverCount() > 0);
		// No ad is loaded before any activity has brought the app to the foreground.
		assertNull(app.appOpenAd);

		// The splash screen reaching the foreground is what triggers the ad load that the settle
		// then lets finish.
		Robolectric.buildActivity(SplashActivity.class).setup();
		TestHost.settle();
		assertNotNull(app.appOpenAd);
	}
}
