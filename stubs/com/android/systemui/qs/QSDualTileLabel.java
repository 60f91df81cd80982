// Stand-in for SystemUI's QSDualTileLabel (the host app can't run here): a quick-settings tile's
// label, which shows its text in the colour it is given.
package com.android.systemui.qs;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

public class QSDualTileLabel extends LinearLayout {
    private final TextView mFirstLine;

    public QSDualTileLabel(Context context) {
        super(context);
        mFirstLine = new TextView(context);
        addView(mFirstLine);
    }

    public void setTextColor(int color) {
        mFirstLine.setTextColor(color);
    }
}
