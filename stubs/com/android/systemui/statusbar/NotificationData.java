// Stand-in for SystemUI's NotificationData (the host app can't run here): the list of shown
// notifications, each with its icons and its row.
package com.android.systemui.statusbar;

import android.service.notification.StatusBarNotification;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;

public class NotificationData {
    private final ArrayList<Entry> mEntries = new ArrayList<>();

    public static final class Entry {
        public String key;
        public StatusBarNotification notification;
        public SparseArray<View> icons = new SparseArray<>();
        public View row;
        public View expanded;
        public View expandedPublic;
        public View expandedBig;
    }

    public ArrayList<Entry> getActiveNotifications() {
        return mEntries;
    }

    public Entry get(String key) {
        for (Entry entry : mEntries) {
            if (entry.key.equals(key)) return entry;
        }
        return null;
    }
}
