package core.app.ads;

import android.app.Activity;

import today.unfollow.android.ads.Interstitials;

public class DataRefresher {

    private final Activity activity;

    public DataRefresher(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the interstitial on the activity, loading one first when none is ready. Ad-free users
     * get none.
     */
    public void start() {
        new Interstitials(activity).showAd();
    }
}
