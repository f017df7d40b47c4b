/*
 * Creates a channel with default importance for the given id and label; the caller registers it
 * with the NotificationManager.
 */
package today.unfollow.android.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * Builds the notification channel of one account.
 */
public final class NotificationHelper {
    public static NotificationChannel createChannel(String id, String name) {
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
    }
}
