// Stand-in for SystemUI's NotificationPanelView (the host app can't run here): the pulled-down panel,
// which records the bar state it is given (0 is the shade, others the lock screen).
package com.android.systemui.statusbar.phone;

import android.content.Context;
import android.widget.FrameLayout;

public class NotificationPanelView extends FrameLayout {
    int mStatusBarState;

    public NotificationPanelView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    void setBarState(int statusBarState, boolean keyguardFadingAway, boolean goingToFullShade) {
        mStatusBarState = statusBarState;
    }
}
