// Stand-in for the Google Mobile Ads AdError: b is the message.
package com.google.android.gms.ads;

public class AdError {
    public final String b;

    public AdError(String message) {
        this.b = message;
    }
}
