// Stand-in for Flyme's power-menu circle button (the framework's, which android-all lacks): a label in
// a circle of a custom colour.
package com.android.server.policy;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MzCustomCircleButton extends TextView {
    int mCustomColor;

    public MzCustomCircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomColor(int color) {
        mCustomColor = color;
    }
}
