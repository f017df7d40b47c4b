package today.unfollow.android;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class UnfollowToday_LifecycleAdapter implements GeneratedAdapter {
	public final UnfollowToday owner;

	public UnfollowToday_LifecycleAdapter(UnfollowToday owner) {
		this.owner = owner;
	}

	/**
	 * Calls onMoveToForeground on ON_START. A true onAny makes the whole call a no-op; with a
	 * logger, bit 1 of the stored count limits it to one call per logger.
	 */
	@Override
	public void callMethods(LifecycleOwner source, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
		boolean hasLogger = logger != null;
		if (onAny) return;
		if (event == Lifecycle.Event.ON_START) {
			if (hasLogger) {
				boolean alreadyCalled = !logger.approveCall("onMoveToForeground", 1);
				if (!alreadyCalled) {
				} else {
					return;
				}
			}
			owner.onMoveToForeground();
		}
	}
}
