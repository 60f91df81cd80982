// Stand-in for SystemUI's PhoneStatusBar (the host app can't run here): only the fields and methods
// the hooks touch, each doing the plain thing.
package com.android.systemui.statusbar.phone;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.internal.statusbar.StatusBarIcon;
import com.android.systemui.SystemUIContext;
import com.android.systemui.statusbar.BaseStatusBar;
import com.android.systemui.statusbar.NotificationData;

public class PhoneStatusBar extends BaseStatusBar implements ActivityStarter {
    public PhoneStatusBarView mStatusBarView;
    public KeyguardStatusBarView mKeyguardStatusBar;
    public View mTickerView;
    public View mBatteryView;
    public View mBatteryViewKeyguard;
    public int mHeadsUpNotificationDecay;

    public PhoneStatusBar(Context context) {
        mContext = context;
    }

    protected void makeStatusBarView() {
        mStatusBarView = new PhoneStatusBarView(mContext);
        mTickerView = new LinearLayout(mContext);
        mStatusBarView.addView(mTickerView);
        mKeyguardStatusBar = new KeyguardStatusBarView(mContext);
        mBatteryView = mStatusBarView.findViewById(SystemUIContext.id("battery"));
        mBatteryViewKeyguard = mKeyguardStatusBar.findViewById(SystemUIContext.id("battery"));
    }

    /**
     * Starts the activity at once with the new-task flag and ignores dismissShade, unlike
     * SystemUI's PhoneStatusBar, which goes through dismissing the keyguard and may collapse the
     * shade first.
     */
    @Override
    public void startActivity(Intent intent, boolean dismissShade) {
        mContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void showKeyguardClock(boolean show) {
        mKeyguardStatusBar.findViewById(SystemUIContext.id("keyguard_carrier_text")).setVisibility(View.VISIBLE);
        mKeyguardStatusBar.findViewById(SystemUIContext.id("keyguard_clock")).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Shows the notification with one icon and a row holding its title. */
    public void addNotification(StatusBarNotification notification, NotificationListenerService.RankingMap ranking) {
        // Unlike SystemUI, the ranking is ignored and neither shouldInterrupt nor inflateViews is
        // called here, so no heads-up check runs and entry.expanded stays null.
        NotificationData.Entry entry = new NotificationData.Entry();
        entry.key = notification.getKey();
        entry.notification = notification;
        entry.icons.put(0, new ImageView(mContext));
        LinearLayout row = new LinearLayout(mContext);
        row.addView(new TextView(mContext));
        entry.row = row;
        mNotificationData.getActiveNotifications().add(entry);
    }

    public void updateNotification(StatusBarNotification notification, NotificationListenerService.RankingMap ranking) {
        mNotificationData.get(notification.getKey()).notification = notification;
    }

    public void removeNotification(String key, NotificationListenerService.RankingMap ranking) {
        mNotificationData.getActiveNotifications().remove(mNotificationData.get(key));
    }

    /** Puts the icons of every shown notification into the notification icon area. */
    protected void updateNotificationIcons() {
        ViewGroup icons = mStatusBarView.findViewById(SystemUIContext.id("notificationIcons"));
        icons.removeAllViews();
        for (NotificationData.Entry entry : mNotificationData.getActiveNotifications()) {
            for (int i = 0; i < entry.icons.size(); i++) {
                icons.addView(entry.icons.valueAt(i));
            }
        }
    }

    public void updateSuperPowerSaveModeChange() {
        mBatteryView.setVisibility(View.VISIBLE);
        mBatteryViewKeyguard.setVisibility(View.VISIBLE);
    }

    /** Shows a system icon in its slot, visible as the icon says; the view is tagged with the slot. */
    public void addIcon(String slot, int index, int viewIndex, StatusBarIcon icon) {
        ImageView view = new ImageView(mContext);
        view.setTag(slot);
        view.setVisibility(icon.visible ? View.VISIBLE : View.GONE);
        ((ViewGroup) mStatusBarView.findViewById(SystemUIContext.id("statusIcons"))).addView(view);
    }

    public void updateIcon(String slot, int index, int viewIndex, StatusBarIcon old, StatusBarIcon icon) {
        mStatusBarView.findViewWithTag(slot).setVisibility(icon.visible ? View.VISIBLE : View.GONE);
    }

    protected void onConfigurationChanged(Configuration newConfig) {
        mHeadsUpNotificationDecay = 3700;
    }

    /** Would restart the heads-up decay timer, which doesn't run here. */
    public void resetHeadsUpDecayTimer() {
    }
}
