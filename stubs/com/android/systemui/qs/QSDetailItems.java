// Stand-in for SystemUI's QSDetailItems (the host app can't run here): a tile detail's list, whose
// rows join the list as they are bound.
package com.android.systemui.qs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class QSDetailItems extends FrameLayout {
    public ViewGroup mItems;

    public QSDetailItems(Context context) {
        super(context);
        mItems = new LinearLayout(context);
        addView(mItems);
    }

    private void bind(Item item, View view) {
        mItems.addView(view);
    }

    /** One row of the list. */
    public static class Item {
    }
}
