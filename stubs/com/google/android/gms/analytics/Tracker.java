// Stand-in for the Google Analytics Tracker: b() ad-id collection, l() screen name, send() a hit; nothing is sent.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    public void b(boolean enabled) {
    }

    public void l(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
