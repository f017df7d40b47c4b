// Stand-in for the Google Mobile Ads internal parcel of a RequestConfiguration; no ads client reads it here.
package com.google.android.gms.ads.internal.client;

import com.google.android.gms.ads.RequestConfiguration;

public class zzff {
    public zzff(RequestConfiguration configuration) {
    }
}
