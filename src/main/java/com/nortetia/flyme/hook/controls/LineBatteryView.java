/*
 * Draws the battery level as a horizontal bar whose filled width follows the charge, with an
 * optional looping fill animation while charging. On attach it reads its settings from preferences
 * and registers both a battery receiver and a settings listener. Battery updates flow through
 * BatteryReceiver into updateBattery, and setting changes go through the setters into
 * updateBackground. The bar is the view's background, a ClipDrawable around either a color-band
 * list or a gradient, and every level, real or animated, is set on that background in the 0 to
 * 10000 range through setImageLevel. The animation runs on the view's own Handler and shares
 * batteryLevel with the receiver path.
 */
package com.nortetia.flyme.hook.controls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.BatteryManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nortetia.flyme.common.utils.ColorUtils;
import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.hook.systemui.PreferenceLoader;
import com.nortetia.remote.tools.policy.ShareManager;

public class LineBatteryView extends ImageView {

    private BatteryReceiver batteryReceiver;
    private Handler handler = new Handler();
    private boolean showInBottom;
    private boolean showLineBattery;
    private ShareManager.ConfigListener settingListener;
    private boolean chargeAnimation;
    private boolean useCustomColor;
    private int customColor;
    private boolean useGradientColor;

    private boolean animating;
    private boolean charging;
    /**
     * Charge level scaled to the drawable range as percent times 100, so 57 percent is stored as
     * 5700.
     */
    private int batteryLevel;
    /**
     * Current fill level of the charging animation, which climbs from batteryLevel up to 10000 and
     * then restarts.
     */
    private int animLevel;

    final Runnable animRunnable = new Runnable() {
        @Override
        public void run() {
            advanceAnimation();
        }
    };

    /**
     * ARGB colors for the three level bands of the non-gradient bar; normalColor is also the
     * default passed to parseColor for the custom color.
     */
    private static int normalColor;
    private static int lowColor;
    private static int warningColor;

    static {
        normalColor = 0xff0efb61;
        lowColor = 0xfffc483b;
        warningColor = 0xffdfc543;
    }

    public LineBatteryView(Context context) {
        super(context);
    }

    public LineBatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineBatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs on attach while the listener is null, which onDetachedFromWindow restores, so a view
     * attached again registers again.
     */
    private void initState() {
        if (settingListener == null) {
            settingListener = new ShareManager.ConfigListener() {
                @Override
                public void onConfigChanged(Context context, String key, String value) {
                    if (ConstUtils.STATUS_BAR_LINE_BATTERY.equals(key)) {
                        setShowLineBattery("1".equals(value));
                    } else if (ConstUtils.STATUS_BAR_LINE_BATTERY_ANIM.equals(key)) {
                        setChargeAnimation("1".equals(value));
                    } else if (ConstUtils.STATUS_BAR_LINE_BATTERY_GRADIENT.equals(key)) {
                        setUseGradientColor("1".equals(value));
                    } else if (ConstUtils.STATUS_BAR_LINE_BATTERY_CUSTOM_COLOR.equals(key)) {
                        setUseCustomColor("1".equals(value));
                    } else if (ConstUtils.STATUS_BAR_LINE_BATTERY_BOTTOM.equals(key)) {
                        setShowInBottom("1".equals(value));
                    } else if (ConstUtils.STATUS_BAR_LINE_BATTERY_MAIN_COLOR.equals(key)) {
                        int color = ColorUtils.parseColor(value, normalColor);
                        setCustomColor(color);
                    }
                }
            };
            // Preference values are read before the receiver is registered, so the first battery
            // reading already knows whether the bar and its animation are enabled.
            SharedPreferences prefs = PreferenceLoader.getDefaultPreferences();
            showLineBattery = prefs.getBoolean(ConstUtils.STATUS_BAR_LINE_BATTERY, false);
            chargeAnimation = prefs.getBoolean(ConstUtils.STATUS_BAR_LINE_BATTERY_ANIM, false);
            useGradientColor = prefs.getBoolean(ConstUtils.STATUS_BAR_LINE_BATTERY_GRADIENT, false);
            useCustomColor = prefs.getBoolean(ConstUtils.STATUS_BAR_LINE_BATTERY_CUSTOM_COLOR, false);
            customColor = ColorUtils.parseColor(prefs.getString(ConstUtils.STATUS_BAR_LINE_BATTERY_MAIN_COLOR, null), normalColor);
            // Goes through the setter so the layout parameters are updated; with the field still
            // false, a stored false changes nothing.
            setShowInBottom(prefs.getBoolean(ConstUtils.STATUS_BAR_LINE_BATTERY_BOTTOM, false));
            batteryReceiver = new BatteryReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            // ACTION_BATTERY_CHANGED is sticky, so registerReceiver returns the last broadcast,
            // and feeding it to onReceive at once sets the level without waiting for the next
            // change.
            Intent intent = this.getContext().registerReceiver(batteryReceiver, filter);
            if (intent != null) {
                batteryReceiver.onReceive(this.getContext(), intent);
            }
            // Built after the first reading because setImageLevel has no background to act on
            // before this point, and updateBackground applies batteryLevel at its end.
            updateBackground();
            ShareManager.getInstance(getContext()).register(settingListener);
        }
    }

    /**
     * Removing the pending runnable ends the loop, and the bar keeps its last animated level until
     * setImageLevel is called again.
     */
    protected void stopAnimation() {
        if (animating) {
            animating = false;
            handler.removeCallbacks(animRunnable);
        }
    }

    /**
     * The receiver and listener are released on detach (onDetachedFromWindow), since while
     * registered they keep the view from being collected.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        this.getContext().unregisterReceiver(batteryReceiver);
        batteryReceiver = null;
        ShareManager.getInstance(getContext()).unregister(settingListener);
        settingListener = null;
    }

    /**
     * The first step comes after 500 ms and starts from the current battery level; the animating
     * flag keeps a second call from posting a second loop.
     */
    protected void startAnimation() {
        if (animating) return;
        animating = true;
        animLevel = batteryLevel;
        handler.postDelayed(animRunnable, 500);
    }

    // Charging animation: grows the bar from the battery level up to full, then starts over
    void advanceAnimation() {
        // The step is a tenth of the missing charge, clamped to 100..500. At 4000 the gap of 6000
        // gives 600, which is clamped to 500. At 9500 the gap of 500 gives 50, which is raised to
        // 100.
        int delta = Math.max(100, Math.min(500, (10000 - batteryLevel) / 10));
        animLevel += delta;
        setImageLevel(animLevel);
        // On reaching full, the bar shows 10000, the fill restarts at the real level, and the next
        // step follows after 500 ms instead of 1000. Removing callbacks first leaves only one
        // pending post.
        if (animLevel >= 10000) {
            setImageLevel(10000);
            animLevel = batteryLevel;
            this.handler.removeCallbacks(animRunnable);
            this.handler.postDelayed(animRunnable, 500);
        } else {
            handler.postDelayed(animRunnable, 1000);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        initState();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.getContext().unregisterReceiver(batteryReceiver);
        ShareManager.getInstance(getContext()).unregister(settingListener);
        settingListener = null;
    }

    protected void updateBackground() {
        // Visibility is recomputed on every call, so turning the setting off hides the view and
        // skips rebuilding the drawable.
        setVisibility(showLineBattery ? VISIBLE : GONE);
        if (showLineBattery) {
            Drawable drawable;
            if (useGradientColor) {
                // The gradient always spans the full width from the low color to the main color,
                // and the clip reveals only the part up to the level, so the visible end color
                // depends on the charge.
                drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{lowColor, useCustomColor ? customColor : normalColor});
            } else {
                LevelListDrawable listDrawable = new LevelListDrawable();
                // Bands by level are 0..999 low, 1000..1999 warning and 2000..10000 main, so 15
                // percent (1500) picks the warning color. ClipDrawable forwards its level to this
                // drawable, so one level sets both the width and the band.
                listDrawable.addLevel(0, 999, new ColorDrawable(lowColor));
                listDrawable.addLevel(1000, 1999, new ColorDrawable(warningColor));
                listDrawable.addLevel(2000, 10000, new ColorDrawable(useCustomColor ? customColor : normalColor));
                drawable = listDrawable;
            }
            // Clipped horizontally from the start edge, so level 5000 shows half the width.
            setBackground(new ClipDrawable(drawable, Gravity.START, ClipDrawable.HORIZONTAL));
            // While animating, the loop owns the level; otherwise the fresh drawable, which starts
            // at level 0, is given the current charge.
            if (!animating) {
                setImageLevel(batteryLevel);
            }
        }
    }

    /**
     * The level arrives as a percent. The animation starts or stops only when the charging state
     * flips, and it starts only if both the animation and the bar are enabled. The real level is
     * applied only while no animation runs, so a level change during charging shows up at the next
     * loop restart.
     */
    public void updateBattery(int level, boolean isPlugged, boolean isCharging) {
        this.batteryLevel = level * 100;
        if (charging != isCharging) {
            charging = isCharging;
            if (charging && chargeAnimation && showLineBattery) {
                startAnimation();
            } else {
                stopAnimation();
            }
        }
        if (!animating) {
            setImageLevel(batteryLevel);
        }
    }

    public void setCustomColor(int newColor) {
        if (customColor != newColor) {
            customColor = newColor;
            updateBackground();
        }
    }

    /**
     * Turning the animation on takes effect at once if the device is charging and the bar is
     * shown.
     */
    public void setChargeAnimation(boolean change) {
        if (chargeAnimation != change) {
            chargeAnimation = change;
            if (chargeAnimation && charging && showLineBattery) {
                startAnimation();
            } else {
                stopAnimation();
            }
        }
    }

    @Override
    public void setImageLevel(int level) {
        // Overrides the image level to act on the background instead, with the value clamped to
        // 0..10000; before a background exists, the call does nothing.
        int value = Math.min(10000, Math.max(0, level));
        Drawable drawable = getBackground();
        if (drawable != null) {
            drawable.setLevel(value);
        }
    }

    public void setShowInBottom(boolean bottom) {
        if (showInBottom != bottom) {
            showInBottom = bottom;
            // FrameLayout parents are handled by gravity, while any other parent must supply
            // RelativeLayout.LayoutParams, as the cast assumes. The top and bottom rules are
            // swapped so the two never apply together.
            ViewGroup parent = (ViewGroup) getParent();
            if (parent instanceof FrameLayout) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
                params.gravity = showInBottom ? Gravity.BOTTOM : Gravity.TOP;
                setLayoutParams(params);
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
                if (showInBottom) {
                    params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                } else {
                    params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }
                setLayoutParams(params);
            }
        }
    }

    public void setShowLineBattery(boolean show) {
        if (showLineBattery != show) {
            showLineBattery = show;
            updateBackground();
        }
    }

    public void setUseCustomColor(boolean use) {
        if (useCustomColor != use) {
            useCustomColor = use;
            updateBackground();
        }
    }

    public void setUseGradientColor(boolean use) {
        if (useGradientColor != use) {
            useGradientColor = use;
            updateBackground();
        }
    }

    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                // The level is converted to a percent of the scale, so 45 of 50 gives 90, and
                // missing extras give 0 of 100.
                int level = (int) (100f * intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
                        / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100));
                boolean plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                // Only the CHARGING status counts, so a plugged device reporting any other status
                // is treated as not charging.
                boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING;
                updateBattery(level, plugged, charging);
            }
        }
    }
}
