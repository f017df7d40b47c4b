// Stand-in for the consent SDK's ConsentForm: g() loads (the listener hears "loaded"), h() shows it: the user's choice
// is the system property consent.choice (PERSONALIZED or NON_PERSONALIZED), and without it nothing is chosen.
package com.google.ads.consent;

import android.content.Context;

import java.net.URL;

public class ConsentForm {
    private final ConsentFormListener listener;

    public ConsentForm(Builder builder) {
        this.listener = builder.listener;
    }

    public void g() {
        if (listener != null) listener.b();
    }

    public void h() {
        String choice = System.getProperty("consent.choice");
        if (listener != null && choice != null) listener.a(ConsentStatus.valueOf(choice));
    }

    /** i() offers personalised ads, h() non-personalised ads. */
    public static class Builder {
        private ConsentFormListener listener;

        public Builder(Context context, URL privacyUrl) {
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder i() {
            return this;
        }

        public Builder h() {
            return this;
        }
    }
}
