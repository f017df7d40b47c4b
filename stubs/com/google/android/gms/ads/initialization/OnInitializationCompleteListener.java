// Stand-in for the Google Mobile Ads OnInitializationCompleteListener: a() is "initialisation complete".
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void a();
}
