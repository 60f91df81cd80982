// Stand-in for SystemUI's SignalClusterView (the host app can't run here): it receives the SIM states
// from the network controller; the icons aren't drawn here.
package com.android.systemui.statusbar;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.widget.LinearLayout;

import java.util.List;

public class SignalClusterView extends LinearLayout {

    public SignalClusterView(Context context) {
        super(context);
    }

    public void setSubs(List<SubscriptionInfo> subs) {
    }

    public void setMobileDataIndicators(boolean visible, int strengthIcon, int typeIcon, int subId) {
    }
}
