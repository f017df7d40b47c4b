// Stand-in for the consent SDK's ConsentInformation: the user is outside the EEA and has given no answer yet.
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    private static ConsentInformation instance;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) instance = new ConsentInformation();
        return instance;
    }

    /** No consent server is asked: the answer is "status unknown" for a request from outside the EEA. */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN);
    }

    /** Whether the request came from the EEA or an unknown place: it did not. */
    public boolean f() {
        return false;
    }
}
