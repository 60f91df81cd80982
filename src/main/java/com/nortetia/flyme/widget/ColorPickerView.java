package com.nortetia.flyme.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A fixed 320x440 px view with a hue ring, a centre circle showing the selection and a
 * brightness slider below the ring. All coordinates are relative to the centre (160,160).
 */
public class ColorPickerView extends View {
    private Paint ringPaint;
    private Paint selectorPaint;
    private OnColorChangedListener listener;

    /**
     * Red appears at both ends so the sweep joins seamlessly where u wraps from 1 to 0.
     */
    private final int[] wheelColors = new int[] { Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED };

    private Paint sliderPaint;
    private int[] sliderColors;

    private boolean downInCircle;
    private boolean inCircle;
    private boolean sliderDirty;

    public interface OnColorChangedListener {
        void onColorChanged(ColorPickerView view, int newColor);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The gradient is centred at the origin because onDraw translates the canvas to the
        // ring's centre.
        SweepGradient s = new SweepGradient(0, 0, wheelColors, null);

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setShader(s);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(100);

        selectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectorPaint.setStrokeWidth(5);

        sliderColors = new int[] { Color.BLACK, selectorPaint.getColor(), Color.WHITE };
        sliderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sliderPaint.setStrokeWidth(20);

        sliderDirty = true;
    }

    /**
     * Example: begin 0, end 255, u 0.5 gives 0 + round(127.5) = 128.
     */
    private int interpolate(int begin, int end, float u) {
        return begin + Math.round(u * (end - begin));
    }

    /**
     * u is clamped to [0,1], and colors needs at least two entries. With the 7 wheel colors,
     * u=0.25 gives t=1.5, which is halfway between MAGENTA and BLUE.
     */
    private int interpolateColors(final int[] colors, float u) {
        int ret;

        if (u <= 0) {
            ret = colors[0];
        } else if (u >= 1) {
            ret = colors[colors.length - 1];
        } else {
            float t = (colors.length - 1) * u;
            int index = (int) t;
            t -= index;
            int color1 = colors[index];
            int color2 = colors[index + 1];
            int a = interpolate(Color.alpha(color1), Color.alpha(color2), t);
            int r = interpolate(Color.red(color1), Color.red(color2), t);
            int g = interpolate(Color.green(color1), Color.green(color2), t);
            int b = interpolate(Color.blue(color1), Color.blue(color2), t);
            ret = Color.argb(a, r, g, b);
        }

        return ret;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int cx = 160;
        int cy = 160;
        int r = cx;
        cx = cy = 0;
        // r = 160 - 100/2 = 110, so the outer edge of the 100 px stroke reaches 160.
        r -= ringPaint.getStrokeWidth() * 0.5f;

        canvas.translate(160, 160);

        int orgC = selectorPaint.getColor();

        // The slider gradient is rebuilt around the selected color unless a slider drag
        // cleared the flag. This keeps the gradient still under the finger while dragging.
        if (sliderDirty) {
            sliderColors[1] = orgC;
            LinearGradient s = new LinearGradient(cx - 100, cy, cx + 100, cy, sliderColors, null, Shader.TileMode.CLAMP);
            sliderPaint.setShader(s);
        }

        RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
        canvas.drawOval(oval, ringPaint);
        canvas.drawCircle(cx, cy, 30, selectorPaint);
        // With r=110 the slider spans y 198..228, which is 358..388 px in the 440 px tall
        // view.
        canvas.drawRect(new RectF(cx - 1.8f * r, cy + 1.8f * r, cx + 1.8f * r, cy + 1.8f * r + 30), sliderPaint);

        // While a press that began in the centre is held, a ring is drawn around the centre.
        // It is opaque if the finger is still inside and half transparent outside, showing
        // whether release will confirm.
        if (downInCircle) {
            int c = selectorPaint.getColor();
            selectorPaint.setStyle(Paint.Style.STROKE);
            if (inCircle) {
                selectorPaint.setAlpha(255);
            } else {
                selectorPaint.setAlpha(128);
            }

            canvas.drawCircle(cx, cy, 30 + selectorPaint.getStrokeWidth(), selectorPaint);
            selectorPaint.setStyle(Paint.Style.FILL);
            // setAlpha altered the paint's color, so the color and FILL style are restored.
            selectorPaint.setColor(c);
        }
        sliderDirty = true;
    }

    @Override
    protected void onMeasure(int wm, int hm) {
        // The size ignores the measure specs.
        setMeasuredDimension(160 * 2, 160 * 2 + 120);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        float x = event.getX() - 160;
        float y = event.getY() - 160;

        boolean inC = Math.sqrt(x * x + y * y) <= 30;

        float r = 160;
        r -= ringPaint.getStrokeWidth() * 0.5f;
        // SliderTop = 1.8 * 110 = 198, both the slider's top y and its half-width.
        float SliderTop = 1.8f * r;

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downInCircle = inC;
            if (downInCircle) {
                inCircle = true;
                invalidate();
                break;
            }
            // a press outside the centre circle is handled like a move
        case MotionEvent.ACTION_MOVE:
            if (downInCircle) {
                if (inCircle != inC) {
                    inCircle = inC;
                    invalidate();
                }
            } else if (y >= SliderTop) {
                // x is clamped to ±198. The left half blends black to the selected color and
                // the right half blends it to white. For example, x=-99 gives t=0.5 between
                // black and the selected color.
                if (x < -SliderTop)
                    x = -SliderTop;
                if (x > SliderTop)
                    x = SliderTop;
                int c1, c2;
                float t;
                if (x < 0) {
                    c1 = sliderColors[0];
                    c2 = sliderColors[1];
                    t = (x + SliderTop) / SliderTop;
                } else {
                    c1 = sliderColors[1];
                    c2 = sliderColors[2];
                    t = x / SliderTop;
                }
                int a = interpolate(Color.alpha(c1), Color.alpha(c2), t);
                int r2 = interpolate(Color.red(c1), Color.red(c2), t);
                int g2 = interpolate(Color.green(c1), Color.green(c2), t);
                int b = interpolate(Color.blue(c1), Color.blue(c2), t);
                selectorPaint.setColor(Color.argb(a, r2, g2, b));
                listener.onColorChanged(this, selectorPaint.getColor());
                sliderDirty = false;
                invalidate();
            } else if (y < SliderTop) {

                float angle = (float) Math.atan2(y, x);
                // need to turn angle [-PI ... PI] into unit [0....1]
                float unit = angle / 6.283185f;
                if (unit < 0) {
                    unit += 1;
                }
                selectorPaint.setColor(interpolateColors(wheelColors, unit));
                listener.onColorChanged(this, selectorPaint.getColor());
                invalidate();
            }
            break;
        case MotionEvent.ACTION_UP:
            // Only a release inside the centre circle, after a press there, confirms, as a
            // click.
            if (downInCircle) {
                if (inC) {
                    performClick();
                }
                downInCircle = false;
                invalidate();
            }
            break;
        }
        // All events are consumed so MOVE and UP keep arriving.
        return true;
    }

    public int getColor() {
        return selectorPaint.getColor();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public void setColor(int i) {
        selectorPaint.setColor(i);
        invalidate();
    }
}
