// Stand-in for the Google Mobile Ads internal logger: e() logs an error.
package com.google.android.gms.ads.internal.util.client;

import android.util.Log;

public class zzm {
    public static void e(String message, Throwable error) {
        Log.e("Ads", message, error);
    }
}
