package today.unfollow.android;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MethodCallsLogger;

public class UnfollowToday_LifecycleAdapter implements GeneratedAdapter {
	public final UnfollowToday owner;

	public UnfollowToday_LifecycleAdapter(UnfollowToday owner) {
		this.owner = owner;
	}

	/**
	 * Calls onMoveToForeground on ON_START. A true hasLogger makes the whole call a no-op; with a
	 * logger, bit 1 of the stored count limits it to one call per logger.
	 */
	@Override
	public void a(Lifecycle.Event event, boolean hasLogger, MethodCallsLogger logger) {
		boolean hasLogger_ = logger != null;
		if (hasLogger) return;
		if (event == Lifecycle.Event.ON_START) {
			if (hasLogger_) {
				int count = 0;
				Integer stored = (Integer) logger.a.get("onMoveToForeground");
				if (stored != null) count = ((int) stored);
				boolean alreadyCalled = (count & 1) != 0;
				logger.a.put("onMoveToForeground", count | 1);
				if (!alreadyCalled) {
				} else {
					return;
				}
			}
			owner.onMoveToForeground();
		}
	}
}
