/*
 * Implements the ads initialization-complete listener; its one method ignores the callback.
 */
package today.unfollow.android;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class AdsInitListener implements OnInitializationCompleteListener {
    @Override
    public final void a() {
    }
}
