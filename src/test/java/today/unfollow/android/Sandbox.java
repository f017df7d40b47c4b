package today.unfollow.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.arch.core.internal.FastSafeIterableMap;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;
import androidx.work.impl.WorkManagerImpl;

import com.google.android.gms.ads.FullScreenAd;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.android.controller.ActivityController;

import today.unfollow.android.sqlite.Sqlite;

/** The test classes share one sandbox: a test that started the app leaves its process-wide statics as a new process has them. */
public final class Sandbox {
	private Sandbox() {
	}

	/** Ends the activity (the process goes to the background), closes an ad on show, drops the apps' observers of it, and lets the next test's app make its startup initializers and database again. */
	public static void leave(ActivityController<?> activity) throws Exception {
		activity.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		FullScreenAd.closeShowing();
		Field observers = LifecycleRegistry.class.getDeclaredField("observerMap");
		observers.setAccessible(true);
		observers.set(ProcessLifecycleOwner.get().getLifecycle(), new FastSafeIterableMap<>());
		for (Field f : new Field[]{AppInitializer.class.getDeclaredField("sInstance"),
				WorkManagerImpl.class.getDeclaredField("sDelegatedInstance"), WorkManagerImpl.class.getDeclaredField("sDefaultInstance")}) {
			f.setAccessible(true);
			f.set(null, null);
		}
		Sqlite.instance = null;
	}
}
