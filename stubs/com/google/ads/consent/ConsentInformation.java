// Stand-in for the consent SDK's ConsentInformation: the user has given no answer yet, and is in the EEA only when
// the system property consent.eea is "true".
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    private static ConsentInformation instance;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) instance = new ConsentInformation();
        return instance;
    }

    /** No consent server is asked: the answer is "status unknown". */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN);
    }

    /** Whether the request came from the EEA or an unknown place: as the system property consent.eea says. */
    public boolean f() {
        return Boolean.getBoolean("consent.eea");
    }
}
