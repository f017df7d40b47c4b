/*
 * Hides the loading overlay, then shows whatever interstitial is cached at that moment on the
 * target's activity. Both values of kind run the same steps.
 */
package today.unfollow.android.ads;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public final class LoadingDismisser implements Runnable {

    /**
     * Held as Object and cast in run; it must be an Interstitials, or run throws
     * ClassCastException.
     */
    public final Object target;
    public final LinearLayout layout;
    /**
     * 0 when posted from Interstitials.loadAd, 1 when posted from showAd.
     */
    public final int kind;

    public LoadingDismisser(Object target, LinearLayout layout, int kind) {
        this.kind = kind;
        this.target = target;
        this.layout = layout;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                Interstitials i = ((Interstitials)this.target);
                this.layout.setVisibility(View.GONE);
                // Reads the static ad at run time, not when the runnable was posted. If the ad was
                // cleared in the meantime, the overlay is still hidden but nothing is shown.
                InterstitialAd current = Interstitials.ad;
                if (current != null) current.show(i.activity);
                break;
            }
            default: {
                Interstitials i = ((Interstitials)this.target);
                this.layout.setVisibility(View.GONE);
                InterstitialAd current = Interstitials.ad;
                if (current != null) current.show(i.activity);
                break;
            }
        }
    }
}
