/*
 * Draws only the inner lines of a grid of rows by columns cells in the ColorDrawable's color,
 * sized from the canvas dimensions rather than the drawable bounds.
 */
package com.nortetia.xzgzs.tools.controls;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;

public class GridDrawable extends ColorDrawable {
    private int rows = 0;
    private int columns = 0;
    private int lineWidth = 1;

    public GridDrawable(int color, int rows, int columns) {
        super(color);
        this.rows = rows;
        this.columns = columns;
    }

    @Override
    public void draw(Canvas canvas) {
        // With one row or one column there are no inner lines, so nothing at all is drawn, not
        // even the color.
        if (rows <= 1 || columns <= 1) {
            return;
        }

        Paint paint = new Paint();
        paint.setStrokeWidth(lineWidth);
        paint.setColor(getColor());

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Height 100 with 4 rows and 1-pixel lines gives a gap of 24, so lines fall at y 25, 50
        // and 75.
        int rowGap = (height - lineWidth * (rows - 1)) / rows;
        int y = rowGap + 1;
        for (int i = 0; i < rows - 1; i++, y += rowGap + 1) {
            canvas.drawLine(0, y, width, y, paint);
        }


        int colGap = (width - lineWidth * (columns - 1)) / columns;
        int x = colGap + 1;
        for (int i = 0; i < columns - 1; i++, x+= colGap + 1) {
            canvas.drawLine(x, 0, x, height, paint);
        }
    }
}
