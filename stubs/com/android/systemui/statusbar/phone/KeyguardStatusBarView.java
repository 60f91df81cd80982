// Stand-in for SystemUI's KeyguardStatusBarView (the host app can't run here): the lock-screen status
// bar with the children the hooks look up by id, built as its layout file would build them.
package com.android.systemui.statusbar.phone;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.systemui.SystemUIContext;
import com.android.systemui.statusbar.SignalClusterView;
import com.flyme.systemui.FlymeBatteryMeterView;

import static com.android.systemui.SystemUIContext.add;

public class KeyguardStatusBarView extends RelativeLayout {
    public TextView mCarrierLabel;

    public KeyguardStatusBarView(Context context) {
        super(context);
        LinearLayout bar = new LinearLayout(context);
        addView(bar);
        LinearLayout textArea = add(bar, new LinearLayout(context), "keyguard_text_area");
        add(textArea, new TextView(context), "keyguard_carrier_text");
        add(textArea, new TextView(context), "keyguard_clock");
        LinearLayout notificationArea = add(bar, new LinearLayout(context), "notification_icon_area");
        LinearLayout inner = add(notificationArea, new LinearLayout(context), "notification_icon_area_inner");
        add(inner, new LinearLayout(context), "notificationIcons");
        LinearLayout dateGroup = new LinearLayout(context);
        bar.addView(dateGroup, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        add(dateGroup, new TextView(context), "date_stub");
        LinearLayout systemIcons = add(bar, new LinearLayout(context), "system_icons_super_container");
        add(systemIcons, new LinearLayout(context), "statusIcons");
        SignalClusterView cluster = add(systemIcons, new SignalClusterView(context), "signal_cluster");
        add(cluster, new LinearLayout(context), "mobile_signal_group");
        add(cluster, new ImageView(context), "vpn");
        add(cluster, new FrameLayout(context), "wifi_combo");
        LinearLayout connectionRate = add(systemIcons, new LinearLayout(context), "connection_rate");
        add(connectionRate, new TextView(context), "rate");
        add(systemIcons, new FlymeBatteryMeterView(context), "battery");
        add(systemIcons, new TextView(context), "battery_level");
        add(bar, new ImageView(context), "multi_user_switch");
        // With no LayoutInflater to do it, the constructor calls onFinishInflate itself after
        // adding every child; an inflated view gets this call from the inflater, and mCarrierLabel
        // is only found because all the ids are in place by then.
        onFinishInflate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCarrierLabel = findViewById(SystemUIContext.id("keyguard_carrier_text"));
    }
}
