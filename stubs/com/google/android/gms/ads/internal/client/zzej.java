// Stand-in for the Google Mobile Ads internal singleton: c() the instance, d() initialises, e lock, f client, g configuration.
package com.google.android.gms.ads.internal.client;

import android.content.Context;

import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;

public class zzej {
    private static zzej instance;
    public final Object e = new Object();
    /** No ads service runs here, so no client connects. */
    public zzco f;
    public RequestConfiguration g = new RequestConfiguration(new ArrayList<String>(), -1);

    public static synchronized zzej c() {
        if (instance == null) instance = new zzej();
        return instance;
    }

    public void d(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) listener.a();
    }
}
