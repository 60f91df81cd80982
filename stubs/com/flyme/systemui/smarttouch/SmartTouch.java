// Stand-in for Flyme SystemUI's SmartTouch float ball (the host app can't run here): its context, its
// double-click setting and the calls around showing and settings changes.
package com.flyme.systemui.smarttouch;

import android.content.Context;

public class SmartTouch {
    Context context;
    int behavior_doubleclick;

    public SmartTouch(Context context) {
        this.context = context;
    }

    void showSmartTouch() {
    }

    void onSettingsChange() {
    }

    void destroy() {
    }
}
