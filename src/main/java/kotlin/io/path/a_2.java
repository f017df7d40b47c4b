package kotlin.io.path;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * The program's own helper (the decompiler placed it in this package): builds the notification
 * channel of one account.
 */
public final class a_2 {
    public static NotificationChannel b(String id, String name) {
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
    }
}
