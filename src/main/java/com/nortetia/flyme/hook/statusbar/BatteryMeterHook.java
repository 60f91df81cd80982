/*
 * Hooks a SystemUI battery meter view class so that its percentage text follows a configurable
 * format and its icon can be drawn from a themed battery style. Format settings are read once in
 * applyHook and later changed by a ShareManager listener, which is registered on the first
 * onAttachedToWindow and re-runs toggleBatteryPercent on every view held in attachedViews. One
 * after-hook rewrites the text after toggleBatteryPercent, onBatteryLevelChanged and, where it
 * exists, onConfigurationChanged. The measure and draw hooks resolve the theme lazily through
 * loadDrawables and then let the original draw run, redraw the stock drawable themselves, or draw
 * the custom drawables. All fields belong to the handler, so every hooked view of the class shares
 * one format, one theme state and one pair of custom drawables.
 */
package com.nortetia.flyme.hook.statusbar;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.view.View;
import android.widget.TextView;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.StringUtils;
import com.nortetia.flyme.hook.systemui.HookLoader;
import com.nortetia.flyme.theme.BatteryIconStyle;
import com.nortetia.flyme.theme.ThemeFactory;
import com.nortetia.flyme.theme.ThemeInterceptor;
import com.nortetia.flyme.xposed.HookEntrance;
import com.nortetia.remote.tools.policy.ShareManager;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.util.ArrayList;
import java.util.List;

public class BatteryMeterHook implements HookEntrance.HookHandler
{

    /**
     * Kept so loadDrawables can hand it to ThemeFactory; the cast in applyHook means the
     * SharedPreferences passed in must really be an XSharedPreferences, or a ClassCastException is
     * thrown.
     */
    private XSharedPreferences prefs;
    /**
     * Guards the listener registration so it happens once for the handler, not once per attached
     * view.
     */
    private boolean receiverRegistered = false;
    private ShareManager.ConfigListener prefListener;
    /**
     * 0 keeps the original text untouched, 1 appends a percent sign, and any other value wraps the
     * level between leftText and rightText.
     */
    private int formatType;
    private String leftText;
    private String rightText;

    /**
     * Views currently attached to a window: added in the onAttachedToWindow hook, removed in the
     * onDetachedFromWindow hook, and walked by the listener when a format key changes.
     */
    private List<View> attachedViews = new ArrayList<View>();


    @Override
    public String getTargetName()
    {
        return HookLoader.flymeSystemUiPrefix + "FlymeBatteryMeterView";

    }

    /**
     * 0 means the theme has not been resolved yet, 1 means a custom style is active, and -1 means
     * it was resolved without a custom style; only 0 makes loadDrawables do any work.
     */
    private int loadState = 0;

    private LayerDrawable chargingDrawable;
    private LevelListDrawable batteryDrawable;
    private boolean useCustomDrawable = false;

    /**
     * Resolves the battery theme on the first measure or draw, because that is the first point
     * where a view, and so its Resources, is at hand.
     */
    private void loadDrawables(View view)
    {
        if (loadState == 0)
        {
            // Set to -1 before the lookup so that a null or non-battery result is not looked up
            // again on every later measure or draw.
            loadState = -1;
            Resources res = view.getResources();
            String prefName = ConstUtils.SB_BATTERY_ICON;
            String prefPrefix = "battery";

            ThemeInterceptor interceptor = ThemeFactory.getStyle(res, prefs,
                    prefName, prefPrefix);
            if (interceptor != null && interceptor instanceof BatteryIconStyle)
            {
                BatteryIconStyle batteryStyle = (BatteryIconStyle) interceptor;
                // loadState only depend on the CustomStyle
                loadState = batteryStyle.isCustomStyle() ? 1 : -1;
                // Independent of loadState: a custom drawable makes the draw hook take its custom
                // branch even when isCustomStyle is false.
                useCustomDrawable = batteryStyle.hasCustomDrawable();
                if (useCustomDrawable)
                {
                    chargingDrawable = batteryStyle.getChargingDrawable();
                    batteryDrawable = batteryStyle.getBatteryDrawable();
                    // Called only after both drawables have been taken from the style.
                    batteryStyle.releaseDrawables();
                }
            }
        }
    }

    @Override
    public void applyHook(Class<?> clazz, XC_LoadPackage.LoadPackageParam lpparam,
                          SharedPreferences pref, Resources res)
    {

        prefs = (XSharedPreferences) pref;

        // Stored as a string and parsed with 0 as the fallback argument.
        formatType = StringUtils.parseInt(pref.getString(ConstUtils.SB_BATTERY_FORMAT_TYPE,
                "0"), 0);

        leftText = pref.getString(ConstUtils.SB_BATTERY_FORMAT_LEFT, "");
        rightText = pref
                .getString(ConstUtils.SB_BATTERY_FORMAT_RIGHT, "");

        // Each of the three keys is checked on its own, and a change to any of them re-runs
        // toggleBatteryPercent on the attached views so the after-hook below rewrites their text
        // with the new values; other keys are ignored.
        prefListener = new ShareManager.ConfigListener()
        {
            @Override
            public void onConfigChanged(Context context, String key, String value)
            {
                boolean hasKey = false;

                if (ConstUtils.SB_BATTERY_FORMAT_TYPE.equals(key))
                {
                    formatType = StringUtils.parseInt(value, 0);
                    hasKey = true;
                }
                if (ConstUtils.SB_BATTERY_FORMAT_LEFT.equals(key))
                {
                    // A null value becomes an empty string so the concatenation never yields the
                    // text "null".
                    leftText = value == null ? "" : value;
                    hasKey = true;
                }
                if (ConstUtils.SB_BATTERY_FORMAT_RIGHT.equals(key))
                {
                    rightText = value == null ? "" : value;
                    hasKey = true;
                }
                if (hasKey)
                {
                    for (View v : attachedViews)
                    {
                        XposedHelpers.callMethod(v,
                                "toggleBatteryPercent");
                    }
                }
            }
        };

        /********************************
         * FlymeBatteryPercentView
         ********************************/
        XC_MethodHook onLevelUpdateHook = new XC_MethodHook()
        {

            // Runs after the original method has set its own text, so when formatting is on it
            // overwrites that text.
            @Override
            protected void afterHookedMethod(MethodHookParam param)
            {


                if (formatType == 0)
                {
                    return;
                }

                // The level is read from the field rather than from the arguments, because the
                // same hook also serves the no-argument toggleBatteryPercent.
                int level = XposedHelpers.getIntField(param.thisObject, "mLastLevel");
                TextView v = (TextView) XposedHelpers.getObjectField(
                        param.thisObject, "mBatteryPercentView");
                if (v != null)
                {
                    String text = "" + level;
                    // Example: level 57 with type 1 gives "57%"; with type 2, left "Bat " and
                    // right " left" it gives "Bat 57 left".
                    if (formatType == 1)
                    {
                        text += "%";
                    } else
                    {
                        leftText = leftText == null ? "" : leftText;
                        rightText = rightText == null ? "" : rightText;
                        text = leftText + "" + text + rightText;
                    }

                    v.setText(text);
                }
            }
        };

        /******************************************
         * 更新电量等级
         ******************************************/
        XposedHelpers.findAndHookMethod(clazz, "toggleBatteryPercent",
                onLevelUpdateHook);

        XposedHelpers.findAndHookMethod(clazz, "onBatteryLevelChanged", int.class,
                boolean.class, int.class, onLevelUpdateHook);

        // If the class lacks onConfigurationChanged, findAndHookMethod throws; catching it lets
        // the remaining hooks still be installed.
        try
        {
            XposedHelpers.findAndHookMethod(clazz, "onConfigurationChanged",
                    Configuration.class, onLevelUpdateHook);
        } catch (Throwable e)
        {
            e.fillInStackTrace();
        }

        XposedHelpers.findAndHookMethod(clazz, "onAttachedToWindow", new XC_MethodHook()
        {
            @Override
            protected void afterHookedMethod(MethodHookParam param)
            {

                View v = (View) param.thisObject;
                // The listener is registered with the ShareManager of the first view that gets
                // attached.
                if (!receiverRegistered)
                {
                    ShareManager manager = ShareManager.getInstance(v.getContext());
                    manager.register(prefListener);
                    receiverRegistered = true;
                }
                attachedViews.add(v);
            }
        });

        // With custom drawables the view's width follows the drawable's aspect ratio, and its
        // height comes from the height spec.
        XposedHelpers.findAndHookMethod(clazz, "onMeasure", int.class, int.class, new XC_MethodHook()
        {
            protected void beforeHookedMethod(MethodHookParam param) throws Throwable
            {

                loadDrawables((View) param.thisObject);
                if (useCustomDrawable)
                {
                    int heightMeasure = (Integer) param.args[1];
                    // Picks the drawable that draw will use, so the measured size matches what is
                    // painted.
                    Drawable d = XposedHelpers.getBooleanField(param.thisObject, "mCharging") ? chargingDrawable : batteryDrawable;
                    int width = d.getIntrinsicWidth();
                    int height = d.getIntrinsicHeight();
                    int h = View.MeasureSpec.getSize(heightMeasure);
                    // Example: a 40x20 drawable and a height spec of 60 give 40*60/20 = 120 wide;
                    // integer division drops any fraction.
                    int w = width * h / height;
                    XposedHelpers.callMethod(param.thisObject, "setMeasuredDimension", w, h);
                    // Skips the original onMeasure, so the size set above is the only measured
                    // dimension.
                    param.setResult(null);
                }
            }
        });

        XposedHelpers.findAndHookMethod(clazz, "draw", Canvas.class, new XC_MethodHook()
        {
            protected void beforeHookedMethod(MethodHookParam param) throws Throwable
            {

                loadDrawables((View) param.thisObject);
                Canvas c = (Canvas) param.args[0];
                // Read before the branch split because both the stock redraw and the custom
                // drawing scale it into the drawable level.
                int mLastLevel = XposedHelpers.getIntField(param.thisObject, "mLastLevel");

                if (!useCustomDrawable)
                {
                    // Without custom drawables, a loadState of -1 leaves the original draw to run
                    // unchanged.
                    if (loadState == 1)
                    {
                        boolean doChargeAnimation = XposedHelpers.getBooleanField(param.thisObject, "mDoChargeAnimation");
                        boolean charging = XposedHelpers.getBooleanField(param.thisObject, "mCharging");
                        int doChargeLevel = XposedHelpers.getIntField(param.thisObject, "mDoChargeLevel");
                        if (doChargeAnimation && charging)
                        {
                            // while the charge animation runs, show its level instead
                            mLastLevel = doChargeLevel;
                        }

                        Drawable mDrawable = (Drawable) XposedHelpers.getObjectField(param.thisObject, "mDrawable");

                        // Width is capped at the intrinsic width so a wider canvas does not
                        // stretch the icon; height always fills the canvas.
                        mDrawable.setBounds(0, 0, Math.min(c.getWidth(), mDrawable.getIntrinsicWidth()), c.getHeight());
                        // Drawable levels run from 0 to 10000, so a level of 57 becomes 5700.
                        mDrawable.setLevel(100 * mLastLevel);

                        Object mLastBatteryMeterView = XposedHelpers.getObjectField(param.thisObject, "mLastBatteryMeterView");
                        // Passes true when a different view was drawn last, then records this view
                        // so its next draw passes false.
                        XposedHelpers.callMethod(param.thisObject, "changeFilterColor", param.thisObject != mLastBatteryMeterView);
                        XposedHelpers.setObjectField(param.thisObject,"mLastBatteryMeterView",param.thisObject);

                        mDrawable.draw(c);

                        int mBatteryLightAlpha = XposedHelpers.getIntField(param.thisObject, "mBatteryLightAlpha");
                        boolean mLastPlugged = XposedHelpers.getBooleanField(param.thisObject, "mLastPlugged");
                        // The lightning overlay is drawn on top only while plugged in and while
                        // its alpha is above zero.
                        if (mBatteryLightAlpha > 0 && mLastPlugged)
                        {
                            Drawable mBatteryLightning = (Drawable) XposedHelpers.getObjectField(param.thisObject, "mBatteryLightning");
                            mBatteryLightning.setBounds(0, 0, Math.min(c.getWidth(), mBatteryLightning.getIntrinsicWidth()), c.getHeight());
                            mBatteryLightning.setAlpha(mBatteryLightAlpha);
                            mBatteryLightning.draw(c);
                        }
                        /**
                         * 阻止继续执行原始 draw
                         */
                        param.setResult(null);

                    }
                } else
                {
                    // Both drawables must exist; if either is missing the custom branch draws
                    // nothing and the original draw runs instead.
                    if (chargingDrawable == null || batteryDrawable == null)
                    {
                        //继续执行原始的draw
                        return;
                    }
                    // tint the custom drawable with the view's current filter color
                    boolean charging = XposedHelpers.getBooleanField(param.thisObject, "mCharging");
                    int filterColor = XposedHelpers.getIntField(param.thisObject, "mFilterColor");
                    Drawable dr = charging ? chargingDrawable : batteryDrawable;

                    dr.setLevel(mLastLevel * 100);
                    if (charging)
                    {
                        // When charging, only the first layer of the LayerDrawable is tinted and
                        // the other layers keep their own colors; otherwise the whole level list
                        // is tinted.
                        chargingDrawable.getDrawable(0).setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
                    } else
                    {
                        batteryDrawable.setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
                    }
                    // Unlike the stock redraw, the custom drawable fills the whole canvas, which
                    // matches the size chosen in the onMeasure hook.
                    dr.setBounds(0, 0, c.getWidth(), c.getHeight());
                    dr.draw(c);

                    // Records this view as the last one drawn, keeping that field up to date even
                    // though this branch never calls changeFilterColor.
                    XposedHelpers.setObjectField(param.thisObject, "mLastBatteryMeterView", param.thisObject);

                    param.setResult(null);
                }
            }
        });

        // Replaces the original method: the TextView is stored and toggleBatteryPercent is called
        // at once, so the formatting hook runs on the new view straight away.
        XposedHelpers.findAndHookMethod(clazz, "setBatteryPercentView", TextView.class, new XC_MethodHook()
        {
            protected void beforeHookedMethod(MethodHookParam param) throws Throwable
            {

                TextView v = (TextView) param.args[0];
                XposedHelpers.setObjectField(param.thisObject, "mBatteryPercentView", v);
                XposedHelpers.callMethod(param.thisObject, "toggleBatteryPercent");
                param.setResult(null);
            }
        });

        /**
         * 消除记录
         */

        XposedHelpers.findAndHookMethod(clazz, "onDetachedFromWindow", new XC_MethodHook()
        {

            @Override
            protected void afterHookedMethod(MethodHookParam param)
            {
                View v = (View) param.thisObject;
                // Detached views are dropped so later preference changes no longer call into them;
                // the listener itself stays registered.
                attachedViews.remove(v);
            }
        });

    }

}
