package today.unfollow.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import java.lang.reflect.Field;
import java.nio.file.Paths;

import localx.LocalXServer;

import net.socialhub.twitter.web.utility.Config;
import net.socialhub.twitter.web.utility.Cookie;
import net.socialhub.twitter.web.utility.EndPoints;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import today.unfollow.android.api.XApi;
import today.unfollow.android.entity.BaseUser;
import today.unfollow.android.sqlite.Sqlite;

/** What the tests need of the host: the local X server, the OS's start-up part, a stored account, the looper. */
public final class TestHost {
	private TestHost() {
	}

	/** The local X server on the sample data, with the app pointed at it (the client reads the setting once). */
	public static LocalXServer server() throws Exception {
		LocalXServer server = LocalXServer.start(Paths.get("stubs/localx/sample-data.json"), 0);
		System.setProperty("x.base.url", server.url());
		EndPoints.b = server.url();
		return server;
	}

	/**
	 * Robolectric doesn't create the manifest's content providers; the OS would (androidx.startup's initializers:
	 * WorkManager, the process lifecycle). Robolectric keeps static fields between the tests of a class, so the
	 * singletons made for an earlier test's app are dropped first.
	 */
	public static void osStart() throws Exception {
		Sqlite.instance = null;
		WorkManagerImpl.setDelegate(null);
		set(WorkManagerImpl.class, null, "sDefaultInstance", null);
		set(AppInitializer.class, null, "sInstance", null);
		Robolectric.setupContentProvider(InitializationProvider.class, "net.bralelor.unfollowtools.androidx-startup");
	}

	/** For @After of a class whose tests start activities: the process goes back to the background. */
	public static void leave() throws Exception {
		Object owner = ProcessLifecycleOwner.get();
		set(ProcessLifecycleOwner.class, owner, "startedCounter", 0);
		set(ProcessLifecycleOwner.class, owner, "resumedCounter", 0);
		set(ProcessLifecycleOwner.class, owner, "pauseSent", true);
		set(ProcessLifecycleOwner.class, owner, "stopSent", true);
		((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).setCurrentState(Lifecycle.State.CREATED);
	}

	private static void set(Class<?> type, Object target, String field, Object value) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(target, value);
	}

	/** Stores the account of screenName with a fresh session, through the app's own lookup and storage. */
	public static BaseUser signIn(LocalXServer server, String screenName) {
		Context context = RuntimeEnvironment.getApplication();
		Cookie cookie = new Cookie(new Config());
		cookie.d(server.state.createSession(server.state.userByScreenName(screenName).id).cookieHeader());
		BaseUser user = new XApi(context, cookie).verifyAccount(screenName);
		user.saveAndRefreshHeader(context);
		context.getSharedPreferences("UNFOLLOW_TODAY_PREF", Context.MODE_PRIVATE).edit()
				.putString("PREF_GET_CURRENT_USER", user.userId).commit();
		return user;
	}

	/** Lets background threads finish and runs what they posted to the main thread. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 15; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
