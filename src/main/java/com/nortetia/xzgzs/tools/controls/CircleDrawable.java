/*
 * Fills an anti-aliased oval inscribed in the bounds with the ColorDrawable's color, so square
 * bounds give a circle and other bounds give an ellipse.
 */
package com.nortetia.xzgzs.tools.controls;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;

public class CircleDrawable extends ColorDrawable {

    public CircleDrawable(int color) {
        super(color);
    }

    @Override
    public void draw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Rect rect = getBounds();
        paint.setColor(getColor());
        canvas.drawOval(rect.left, rect.top, rect.right, rect.bottom, paint);
    }
}
