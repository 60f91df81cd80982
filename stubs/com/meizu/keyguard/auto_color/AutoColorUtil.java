// Stand-in for Flyme keyguard's AutoColorUtil (the host app can't run here): it picks the lock-screen
// label colour; without a notification it gives the colour sampled from the wallpaper (here black).
package com.meizu.keyguard.auto_color;

import android.content.Context;
import android.graphics.Color;

public class AutoColorUtil {
    Context mContext;
    boolean mHasNotification;

    public AutoColorUtil(Context context) {
        mContext = context;
    }

    int getCurrentColor(boolean dark, int defaultColor) {
        return mHasNotification ? defaultColor : Color.BLACK;
    }
}
