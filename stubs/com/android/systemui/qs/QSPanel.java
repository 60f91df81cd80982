// Stand-in for SystemUI's QSPanel (the host app can't run here): the quick-settings panel, which
// holds the tiles' views and shows a tile's detail in its detail holder.
package com.android.systemui.qs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Collection;

public class QSPanel extends FrameLayout {
    public ViewGroup mDetailContent;

    public QSPanel(Context context) {
        super(context);
        mDetailContent = new FrameLayout(context);
        addView(mDetailContent);
    }

    public void setTiles(Collection<? extends View> tiles) {
        for (View tile : tiles) {
            addView(tile);
        }
    }

    private void handleShowDetailImpl(View detail, boolean show) {
        mDetailContent.removeAllViews();
        if (show) mDetailContent.addView(detail);
    }
}
