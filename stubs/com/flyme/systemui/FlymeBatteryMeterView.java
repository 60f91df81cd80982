// Stand-in for Flyme SystemUI's FlymeBatteryMeterView (the host app can't run here): the battery
// icon with the fields and methods the hooks touch, showing the level in its percent view.
package com.flyme.systemui;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

public class FlymeBatteryMeterView extends View {
    public int mLastLevel;
    public boolean mLastPlugged;
    public boolean mCharging;
    public boolean mDoChargeAnimation;
    public int mDoChargeLevel;
    public int mBatteryLightAlpha;
    public int mFilterColor = 0xffffffff;
    public Drawable mDrawable = new ColorDrawable(0xffffffff);
    public Drawable mBatteryLightning = new ColorDrawable(0xffffffff);
    public Object mLastBatteryMeterView;
    public TextView mBatteryPercentView;
    public int mLightModeFillColor = 0xffffffff;
    public int mDarkModeFillColor = 0x99000000;

    public FlymeBatteryMeterView(Context context) {
        super(context);
    }

    public void setBatteryPercentView(TextView view) {
        mBatteryPercentView = view;
    }

    public void toggleBatteryPercent() {
        if (mBatteryPercentView != null) {
            mBatteryPercentView.setText(String.valueOf(mLastLevel));
        }
    }

    public void onBatteryLevelChanged(int level, boolean pluggedIn, int status) {
        mLastLevel = level;
        mLastPlugged = pluggedIn;
        mCharging = pluggedIn && level < 100;
        toggleBatteryPercent();
    }

    public void changeFilterColor(boolean force) {
        mDrawable.setColorFilter(mFilterColor, PorterDuff.Mode.MULTIPLY);
    }

    /** Picks the icon colour between the light-mode one (0, light icons) and the dark-mode one (1). */
    public void setDarkIntensity(float darkIntensity) {
        mFilterColor = (int) new ArgbEvaluator().evaluate(darkIntensity, mLightModeFillColor, mDarkModeFillColor);
        changeFilterColor(true);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        mDrawable.setLevel(mLastLevel * 100);
        mDrawable.draw(canvas);
    }
}
