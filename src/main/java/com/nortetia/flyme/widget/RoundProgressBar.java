package com.nortetia.flyme.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress ring: a grey ring with an arc from the top, clockwise, for the progress (0..100).
 */
public class RoundProgressBar extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring is a tenth of the smaller side wide and fits inside the view.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10;
        paint.setStrokeWidth(stroke);
        RectF oval = new RectF(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
        oval.offset((getWidth() - size) / 2, (getHeight() - size) / 2);

        paint.setColor(Color.LTGRAY);
        canvas.drawOval(oval, paint);
        paint.setColor(0xFF33B5E5);
        canvas.drawArc(oval, -90, 360 * progress / 100f, false, paint);
    }
}
