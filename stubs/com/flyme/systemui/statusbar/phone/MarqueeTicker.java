// Stand-in for Flyme SystemUI's MarqueeTicker (the host app can't run here): only its Segment, one
// notification shown in the ticker with its icon.
package com.flyme.systemui.statusbar.phone;

import android.graphics.drawable.Drawable;
import android.service.notification.StatusBarNotification;

public class MarqueeTicker {

    public static class Segment {
        public StatusBarNotification notification;
        public Drawable icon;

        public Segment(StatusBarNotification notification, Drawable icon) {
            this.notification = notification;
            this.icon = icon;
        }
    }
}
