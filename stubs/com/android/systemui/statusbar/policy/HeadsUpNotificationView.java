// Stand-in for SystemUI's HeadsUpNotificationView (the host app can't run here): shows one
// notification's row in its content holder.
package com.android.systemui.statusbar.policy;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.systemui.statusbar.NotificationData;

public class HeadsUpNotificationView extends FrameLayout {
    public ViewGroup mContentHolder;
    public int mAutoSnoozeLengthMs = 60000;

    public HeadsUpNotificationView(Context context) {
        super(context);
        mContentHolder = new FrameLayout(context);
        addView(mContentHolder);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public boolean showNotification(NotificationData.Entry entry) {
        mContentHolder.removeAllViews();
        mContentHolder.addView(entry.row);
        return true;
    }
}
