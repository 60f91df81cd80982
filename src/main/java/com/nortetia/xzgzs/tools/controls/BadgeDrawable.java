/*
 * Draws a wrapped drawable and, when the count is positive, a badge over its top-right corner. The
 * badge is either a filled circle or a supplied icon, with the count (capped at "99+") centered on
 * it. Setters only store values, and draw recomputes all badge geometry from the current bounds on
 * each call. Bounds, alpha and color filter are forwarded to the wrapped drawable, and its
 * intrinsic and minimum sizes are reported as this drawable's own.
 */
package com.nortetia.xzgzs.tools.controls;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public class BadgeDrawable extends Drawable
{
    private int alpha;
    private Drawable base;
    private Drawable badgeIcon;
    private int badgeColor;
    private boolean countVisible;
    private boolean dotStyle;
    /**
     * Badge radius as a fraction of the bounds height; 0.15 is also the reference value that icon
     * scaling divides by.
     */
    private float sizeRatio;
    private int count;
    private int textColor;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public BadgeDrawable(Drawable base)
    {
        this.count = 0;
        this.textColor = Color.WHITE;
        this.badgeColor = Color.RED;
        this.sizeRatio = 0.15F;
        this.countVisible = false;
        this.dotStyle = false;
        this.alpha = 255;
        this.base = base;
    }

    public void setBadgeColor(int badgeColor) {
        this.badgeColor = badgeColor;
    }

    public void setBadgeIcon(Drawable badgeIcon) {
        this.badgeIcon = badgeIcon;
    }
    public void setCount(int count) {
        this.count = count;
    }

    public void setCountVisible(boolean countVisible) {
        this.countVisible = countVisible;
    }

    public void setDotStyle(boolean dotStyle) {
        this.dotStyle = dotStyle;
    }

    public void setSizeRatio(float sizeRatio) {
        this.sizeRatio = sizeRatio;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void draw(Canvas canvas) {
        Rect rect = getBounds();
        base.draw(canvas);
        // A count of zero or less leaves only the base drawn.
        if (this.count > 0) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
            paint.setAntiAlias(true);
            paint.setColor(this.badgeColor);
            // With height 100 and the default ratio, radius is 15 and scale is 1; a ratio of 0.3
            // gives radius 30 and doubles an icon's intrinsic size.
            float radius = rect.height() * this.sizeRatio;
            float scale = this.sizeRatio / 0.15F;
            Rect imgRect;
            if (this.badgeIcon != null) {
                int width = (int)(this.badgeIcon.getIntrinsicWidth() * scale);
                int height = (int)(this.badgeIcon.getIntrinsicHeight() * scale);
                radius = Math.min(width, height) / 2.0F;
                // The icon overhangs the corner: three quarters of its width sit left of the right
                // edge and a quarter of its height above the top. Its radius becomes half its
                // smaller side, and that radius sets the text size.
                int left = (int)(rect.right - width * 0.75F);
                int top = (int)(rect.top - height / 4.0F);
                this.badgeIcon.setBounds(left, top, width + left, height + top);
                this.badgeIcon.draw(canvas);
                imgRect = this.badgeIcon.getBounds();
            } else {
                // The circle is centered half a radius in from the top-right corner, so it extends
                // past the bounds. imgRect is the 2r square around that same center, so radius 15
                // gives a 30-pixel square centered at (right-7.5, top+7.5).
                canvas.drawCircle(rect.right - radius / 2.0F, rect.top + radius / 2.0F, radius, paint);
                int left = (int)(rect.right - 1.5F * radius);
                int top = (int)(rect.top - radius / 2.0F);
                imgRect = new Rect(left, top, (int)(left + 2.0F * radius), (int)(top + 2.0F * radius));
            }
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setTextAlign(Paint.Align.CENTER);
            // Text shrinks as digits grow: with radius 15, one digit gets size 18, two digits 15,
            // and "99+" 12.
            paint.setTextSize((int)(radius * (this.count > 99 ? 0.825F : this.count > 9 ? 1.0F : 1.25F)));
            String text = this.count > 99 ? "99+" : this.count + "";
            paint.setColor(this.textColor);
            Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
            // The baseline is the badge rect's top plus bottom, minus the font's top and bottom
            // metrics, scaled by 0.4725; x is the rect center with centered alignment.
            int baseline = (int)((imgRect.bottom + imgRect.top - fontMetrics.bottom - fontMetrics.top) * 0.4725F);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, imgRect.centerX(), baseline, paint);
        }

    }

    /**
     * The base is drawn within the badge's own bounds.
     */
    protected void onBoundsChange(Rect bounds)
    {
        this.base.setBounds(bounds);
    }

    public int getAlpha()
    {
        return this.alpha;
    }

    public int getIntrinsicHeight()
    {
        return this.base.getIntrinsicHeight();
    }

    public int getIntrinsicWidth()
    {
        return this.base.getIntrinsicWidth();
    }

    public int getMinimumHeight()
    {
        return this.base.getMinimumHeight();
    }

    public int getMinimumWidth()
    {
        return this.base.getMinimumWidth();
    }

    public int getOpacity()
    {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Alpha reaches the wrapped drawable and the paint field, while the badge itself is drawn with
     * a new paint on each draw.
     */
    public void setAlpha(int alpha)
    {
        this.alpha = alpha;
        this.paint.setAlpha(alpha);
        this.base.setAlpha(alpha);
    }

    public void setColorFilter(ColorFilter colorFilter)
    {
        this.paint.setColorFilter(colorFilter);
        this.base.setColorFilter(colorFilter);
    }

    public void setFilterBitmap(boolean filter)
    {
        this.paint.setFilterBitmap(filter);
    }
}
