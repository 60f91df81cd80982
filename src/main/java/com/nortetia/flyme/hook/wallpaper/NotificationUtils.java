package com.nortetia.flyme.hook.wallpaper;

import android.app.Notification;

/**
 * Package names and counts of posted notifications.
 */
public class NotificationUtils {

    /**
     * The package whose icon stands for a notification's sender: missed calls posted by telecom
     * belong to the dialer. Any other package is its own alias.
     */
    public static String resolvePackageAlias(String packageName) {
        return "com.android.server.telecom".equals(packageName) ? "com.android.dialer" : packageName;
    }

    /**
     * Drops a ":n" suffix, so "com.example:1" gives "com.example".
     */
    public static String stripProcessSuffix(String packageName) {
        int index = packageName.indexOf(':');
        return index < 0 ? packageName : packageName.substring(0, index);
    }

    /**
     * The count the notification carries in Notification.number, or -1 when it carries none.
     */
    public static int getNotificationCount(String packageName, Notification notification) {
        return notification.number > 0 ? notification.number : -1;
    }
}
