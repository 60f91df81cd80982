// Stand-in for SystemUI's GLStaticBlurView (the host app can't run here): the blur view some SystemUI
// builds put behind the panel; here it paints a plain colour where the blur would be.
package com.android.systemui.statusbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

public class GLStaticBlurView extends View {
    boolean mForceStatic;

    public GLStaticBlurView(Context context) {
        super(context);
    }

    public void setStaticBlurMode(boolean staticMode) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.GRAY);
    }
}
