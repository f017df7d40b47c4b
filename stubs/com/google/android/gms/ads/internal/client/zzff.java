// Stand-in for the Google Mobile Ads internal parcel that carries a RequestConfiguration.
package com.google.android.gms.ads.internal.client;

import com.google.android.gms.ads.RequestConfiguration;

public class zzff {
    public final RequestConfiguration configuration;

    public zzff(RequestConfiguration configuration) {
        this.configuration = configuration;
    }
}
