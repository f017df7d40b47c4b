// Stand-in for the Google Mobile Ads internal client: m4() hands it a request configuration.
package com.google.android.gms.ads.internal.client;

import android.os.RemoteException;

public interface zzco {
    void m4(zzff configuration) throws RemoteException;
}
