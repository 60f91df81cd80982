// Stand-in for SystemUI's PhoneStatusBarView (the host app can't run here): the status bar with the
// children the hooks look up by id, built as its layout file would build them.
package com.android.systemui.statusbar.phone;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.systemui.statusbar.SignalClusterView;
import com.flyme.systemui.FlymeBatteryMeterView;

import static com.android.systemui.SystemUIContext.add;

public class PhoneStatusBarView extends RelativeLayout {
    /** How often the panel was scrolled back. */
    public int mScrollBacks;

    public PhoneStatusBarView(Context context) {
        super(context);
        LinearLayout contents = add(this, new LinearLayout(context), "status_bar_contents");
        LinearLayout notificationArea = new LinearLayout(context);
        notificationArea.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        add(contents, notificationArea, "notification_icon_area");
        LinearLayout inner = add(notificationArea, new LinearLayout(context), "notification_icon_area_inner");
        add(inner, new LinearLayout(context), "notificationIcons");
        LinearLayout systemIconArea = add(contents, new LinearLayout(context), "system_icon_area");
        add(systemIconArea, new LinearLayout(context), "statusIcons");
        SignalClusterView cluster = add(systemIconArea, new SignalClusterView(context), "signal_cluster");
        add(cluster, new LinearLayout(context), "mobile_signal_group");
        add(cluster, new ImageView(context), "vpn");
        add(cluster, new FrameLayout(context), "wifi_combo");
        LinearLayout connectionRate = add(systemIconArea, new LinearLayout(context), "connection_rate");
        add(connectionRate, new TextView(context), "rate");
        add(systemIconArea, new FlymeBatteryMeterView(context), "battery");
        add(systemIconArea, new TextView(context), "battery_percent");
        add(contents, new TextView(context), "clock");
        add(this, new ImageView(context), "back_button").setVisibility(GONE);
        add(this, new ImageView(context), "menu_button").setVisibility(GONE);
    }

    /**
     * Only calls super, while SystemUI's status bar view sets up its bar transitions here; unlike
     * KeyguardStatusBarView's, this constructor does not call onFinishInflate.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /** Collapses the panel. */
    public void doScrollBack() {
        mScrollBacks++;
    }
}
