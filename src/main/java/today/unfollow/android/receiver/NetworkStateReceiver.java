/*
 * Broadcast receiver that checks the device's active network when an intent carrying extras
 * arrives. The network counts as active only when a NetworkInfo exists and its capabilities report
 * VALIDATED. It then walks the registered listeners.
 */
package today.unfollow.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import java.util.HashSet;

public class NetworkStateReceiver extends BroadcastReceiver {
    /**
     * Must be assigned before a broadcast with extras arrives, because onReceive iterates it
     * directly.
     */
    public HashSet<NetworkStateReceiverListener> listeners;

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network activeNetwork = connectivityManager.getActiveNetwork();
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(activeNetwork);
        // Behind a captive portal, for example, the capabilities lack VALIDATED, so isActive is
        // false even though activeNetworkInfo is non-null.
        boolean isActive = (activeNetworkInfo != null) && (nc != null) && (nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED));

        // Listeners declare no callbacks, so the loop has nothing to notify
        for (NetworkStateReceiverListener listener : listeners) {
        }
    }

    public interface NetworkStateReceiverListener {

    }
}
