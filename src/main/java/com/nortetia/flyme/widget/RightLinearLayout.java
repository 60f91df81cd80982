package com.nortetia.flyme.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * Horizontal row that takes the status bar's left icons. It is bound to the area holding the
 * battery: it takes that area's top and bottom padding and centres its children vertically, so
 * both rows line up.
 */
public class RightLinearLayout extends LinearLayout {

    public RightLinearLayout(Context context, LinearLayout boundTo) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(0, boundTo.getPaddingTop(), 0, boundTo.getPaddingBottom());
    }
}
