// Stand-in for the consent SDK's ConsentFormListener: a() the form closed with a status, b() the form loaded.
package com.google.ads.consent;

public abstract class ConsentFormListener {
    public void a(ConsentStatus consentStatus) {
    }

    public void b() {
    }
}
