// Stand-in for the Flyme launcher's com.meizu.flyme.launcher.BubbleTextView: an app icon, its icon on
// top and its label below; its tag is the ShortcutInfo of the app.
package com.meizu.flyme.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

public class BubbleTextView extends TextView {
    public BubbleTextView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
