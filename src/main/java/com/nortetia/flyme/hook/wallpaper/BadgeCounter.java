package com.nortetia.flyme.hook.wallpaper;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.util.ArrayMap;

import java.util.ArrayList;

/**
 * Counts the posted notifications of each package and sends the counts to the launcher. A
 * notification counts its Notification.number, or 1 when it carries none.
 */
public class BadgeCounter {
    /** Package alias of each counted notification, by notification key. */
    private ArrayMap<String, String> packages = new ArrayMap<>();
    private ArrayMap<String, Integer> counts = new ArrayMap<>();

    /**
     * A repost under the same key replaces that notification's count.
     */
    public void onNotificationPosted(Context context, String pkgAlias, String key, Notification notification) {
        int count = NotificationUtils.getNotificationCount(pkgAlias, notification);
        packages.put(key, pkgAlias);
        counts.put(key, count < 0 ? 1 : count);
        sendCount(context, pkgAlias);
    }

    /**
     * Keys never counted are ignored. Otherwise every package's count is sent, then the changed
     * one alone, which makes the launcher redraw that badge.
     */
    public void onNotificationRemoved(Context context, String key) {
        String pkgAlias = packages.remove(key);
        if (pkgAlias == null) return;
        counts.remove(key);

        ArrayList<String> apps = new ArrayList<>();
        ArrayList<String> sent = new ArrayList<>();
        for (String pkg : packages.values()) {
            if (!sent.contains(pkg)) {
                sent.add(pkg);
                apps.add(pkg + ":" + getCount(pkg));
            }
        }
        Intent intent = new Intent(NotifyActions.ACTION_BADGE_UPDATE_APPS);
        intent.putStringArrayListExtra("appsNotify", apps);
        context.sendBroadcast(intent);

        sendCount(context, pkgAlias);
    }

    private int getCount(String pkgAlias) {
        int count = 0;
        for (int i = 0; i < packages.size(); i++) {
            if (pkgAlias.equals(packages.valueAt(i))) {
                count += counts.get(packages.keyAt(i));
            }
        }
        return count;
    }

    private void sendCount(Context context, String pkgAlias) {
        Intent intent = new Intent(NotifyActions.ACTION_BADGE_UPDATE);
        intent.putExtra("packageName", pkgAlias);
        intent.putExtra("number", getCount(pkgAlias));
        context.sendBroadcast(intent);
    }
}
