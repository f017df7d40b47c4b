// Stand-in for Google Analytics: o() and p() (activity start and stop reports) record nothing.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public void o(Activity activity) {
    }

    public void p(Activity activity) {
    }
}
