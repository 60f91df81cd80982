// Stand-in for SystemUI's StatusBarIconView (the host app can't run here): only getIcon, which the
// hooks replace.
package com.android.systemui.statusbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.android.internal.statusbar.StatusBarIcon;

public class StatusBarIconView extends ImageView {

    public StatusBarIconView(Context context) {
        super(context);
    }

    public static Drawable getIcon(Context context, StatusBarIcon icon) {
        return icon.icon.loadDrawable(context);
    }
}
