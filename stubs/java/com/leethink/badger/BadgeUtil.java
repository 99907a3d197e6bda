package com.leethink.badger;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

/**
 * STAND-IN for the launcher badge library, which is not available here. It posts the notification
 * it is given with NotificationManager (DPS_Service never calls notify itself), with the badge
 * number on it, and keeps the badge count, which resetBadgeCount clears. There is no launcher to
 * draw the badge: the count is logged and getBadgeCount reads it.
 */
public class BadgeUtil {
    private static final String TAG = "BadgeUtil";
    private static int badgeCount = 0;

    public static synchronized void sendBadgeNotification(Notification notification, int notifyId, Context context, int thisNotifyCount, int count) {
        badgeCount = Math.max(0, count);
        Log.i(TAG, "badge: " + badgeCount);
        if (notification == null || context == null) return;
        notification.number = badgeCount;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) manager.notify(notifyId, notification);
    }

    public static synchronized void resetBadgeCount(Context context) {
        badgeCount = 0;
        Log.i(TAG, "badge: 0");
    }

    public static synchronized int getBadgeCount() {
        return badgeCount;
    }
}
