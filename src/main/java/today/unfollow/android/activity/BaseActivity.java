/*
 * Base class that AboutActivity and LoginActivity extend. On creation it obtains the analytics
 * instance and registers a receiver for local "ads_actions" broadcasts; on destruction it
 * unregisters that receiver. The receiver does nothing with what it gets.
 */
package today.unfollow.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.analytics.FirebaseAnalytics;

public class BaseActivity extends AppCompatActivity {
    public final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Subclasses that override onCreate or onDestroy must call super so that registration and
     * unregistration stay paired.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.registerReceiver(actionReceiver, new IntentFilter("ads_actions"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.unregisterReceiver(actionReceiver);
    }
}
