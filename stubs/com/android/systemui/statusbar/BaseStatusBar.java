// Stand-in for SystemUI's BaseStatusBar (the host app can't run here): only what the hooks touch.
package com.android.systemui.statusbar;

import android.content.Context;
import android.service.notification.FlymeStatusBarNotification;
import android.service.notification.StatusBarNotification;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BaseStatusBar {
    public Context mContext;
    public int mSystemUiVisibility;
    public NotificationData mNotificationData = new NotificationData();

    /** A notification pops up as heads-up when its score reaches 10. */
    public boolean shouldInterrupt(StatusBarNotification sbn) {
        return ((FlymeStatusBarNotification) sbn).score >= 10;
    }

    /** Makes the entry's expanded view, holding its title; a plain notification has no public or big view. */
    protected boolean inflateViews(NotificationData.Entry entry, ViewGroup parent, boolean isHeadsUp) {
        LinearLayout expanded = new LinearLayout(mContext);
        expanded.addView(new TextView(mContext));
        entry.expanded = expanded;
        return true;
    }
}
