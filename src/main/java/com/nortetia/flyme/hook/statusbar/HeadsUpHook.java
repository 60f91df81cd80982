/*
 * Restyles SystemUI's heads-up notification view through Xposed hooks, using preferences read from
 * an XSharedPreferences object and themes loaded from zip archives. applyHook stores the
 * preferences and reads the forced-open flag and interval. It then hooks onAttachedToWindow to
 * load the text color, register for config changes and load the background theme on a background
 * thread. It also hooks every showNotification overload. Before a show, a changed interval is
 * written into the view's auto-snooze field; after a successful show, the background and text tint
 * are applied. onConfigChanged rewrites the same shared fields at runtime, so the next
 * showNotification picks up new settings.
 */
package com.nortetia.flyme.hook.statusbar;

import static com.nortetia.flyme.common.utils.ConstUtils.HEADS_UP_BACKGROUND;
import static com.nortetia.flyme.common.utils.ConstUtils.HEADS_UP_FORCED_OPEN;
import static com.nortetia.flyme.common.utils.ConstUtils.HEADS_UP_INTERVAL_MS;
import static com.nortetia.flyme.common.utils.ConstUtils.HEADS_UP_TEXT_COLOR;
import static com.nortetia.flyme.common.utils.ConstUtils.HEADS_UP_TEXT_CUSTOM_COLOR;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortetia.flyme.common.reflect.BaseResourceUtils;
import com.nortetia.flyme.common.utils.ColorUtils;
import com.nortetia.flyme.common.utils.FlymeUtils;
import com.nortetia.flyme.common.utils.StringUtils;
import com.nortetia.flyme.theme.ThemeFactory;
import com.nortetia.flyme.theme.ThemeInterceptor;
import com.nortetia.flyme.theme.ZipThemeResources;
import com.nortetia.flyme.xposed.HookEntrance;
import com.nortetia.remote.tools.policy.ShareManager;

import org.michaelevans.colorart.library.ColorArt;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

public class HeadsUpHook implements ShareManager.ConfigListener, HookEntrance.HookHandler {
    private XSharedPreferences prefs;
    /**
     * Raw text-color choice: "0" leaves text untouched, "1" prefers the theme color, "-1" uses the
     * custom color key, and a "#..." string is parsed directly.
     */
    private String textColorPref;

    private boolean forcedOpen;
    private int textColor;
    /**
     * Zero means no usable theme color; showNotification then falls back to textColor.
     */
    private int themeTextColor;
    private Drawable background = null;

    private int intervalMs = 60 * 1000; // one minute by default
    /**
     * Last interval written into mAutoSnoozeLengthMs, so the field is written only on a change; an
     * interval equal to the initial default is never written.
     */
    private int appliedIntervalMs = intervalMs;
    /**
     * Static, so it is shared by all instances; it gates the interval override in
     * showNotification.
     */
    private static boolean visibilityHookAvailable = false;

    @Override
    public String getTargetName() {
        return "com.android.systemui.statusbar.policy.HeadsUpNotificationView";
    }

    /**
     * Starts from black, so "0", "1" or any unrecognised value leaves black. For example,
     * "#FF0000" parses to red, while "-1" with an unparsable custom string also ends as black.
     */
    private void loadTextColor() {
        prefs.reload();
        textColor = Color.BLACK;
        textColorPref = prefs.getString(HEADS_UP_TEXT_COLOR, "0");
        if ("-1".equals(textColorPref)) {
            textColor = ColorUtils.parseColor(prefs.getString(HEADS_UP_TEXT_CUSTOM_COLOR, null), Color.BLACK);
        } else if (StringUtils.isNotEmpty(textColorPref) && textColorPref.startsWith("#") && !"0".equals(textColorPref)) {
            textColor = ColorUtils.parseColor(textColorPref, Color.BLACK);
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void loadBackground(Resources res) {
        prefs.reload();
        // Both are cleared first, so choosing no theme clears the old style; if a throw occurs,
        // whatever was set before it is kept.
        background = null;
        themeTextColor = 0;
        try {
            ThemeInterceptor theme = ThemeFactory.loadStyle(res, prefs,
                    HEADS_UP_BACKGROUND, "headsUp", false);
            // Only zip themes supply a background; any other theme leaves background null.
            if (theme != null && theme instanceof ZipThemeResources) {
                background = ((ZipThemeResources) theme).loadDrawable("background");
                // The drawable, config and preview are in memory now, so the archive is closed.
                ((ZipThemeResources) theme).close();

                // The fallback of 0 has alpha 0, so a missing key reaches the preview branch
                // below.
                themeTextColor = ColorUtils.parseColor(((ZipThemeResources) theme).getPrefs().getString("text_color", null), 0);

                // A theme that gives no color (missing, unparseable or fully transparent) takes
                // the ColorArt result from the preview; a theme's own color is kept.
                if (Color.alpha(themeTextColor) == 0) {
                    Bitmap preview = ((ZipThemeResources) theme).getPreview();
                    ColorArt colorArt = new ColorArt(preview);
                    themeTextColor = colorArt.getBackgroundColor();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Recurses depth first through nested groups; a TextView is colored but never descended into,
     * and a null parent does nothing.
     */
    private void tintTextViews(final ViewGroup parent, int textColor) {
        if (parent == null) return;
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = parent.getChildAt(i);
            if (v instanceof TextView) {
                ((TextView) v).setTextColor(textColor);
            } else if (v instanceof ViewGroup) {
                tintTextViews((ViewGroup) v, textColor);
            }
        }
    }
	
    @Override
    public void onConfigChanged(Context context, String key, String value) {
        if (HEADS_UP_BACKGROUND.equals(key)) {
            loadBackground(context.getResources());

        } else if (HEADS_UP_TEXT_COLOR.equals(key) || HEADS_UP_TEXT_CUSTOM_COLOR.equals(key)) {
            loadTextColor();

        } else if (HEADS_UP_INTERVAL_MS.equals(key)) {
            // An unparsable value becomes 60000; it reaches the view only on the next
            // showNotification with forcedOpen and visibilityHookAvailable both true.
            intervalMs = StringUtils.parseInt(value, 60 * 1000);

        } else if (HEADS_UP_FORCED_OPEN.equals(key)) {
            // Only the exact string "1" turns the feature on; anything else, including null, turns
            // it off.
            forcedOpen = "1".equals(value);
        }
    }

    @Override
    public void applyHook(Class<?> targetClass, XC_LoadPackage.LoadPackageParam lpparam, SharedPreferences prefs, Resources res) {
        // The cast throws ClassCastException if another SharedPreferences implementation is
        // passed; loadTextColor and loadBackground rely on reload().
        this.prefs = (XSharedPreferences) prefs;
        forcedOpen = prefs.getBoolean(HEADS_UP_FORCED_OPEN, false);

        visibilityHookAvailable = BaseResourceUtils
                .findMethod("android.app.INotificationManager", "getPackageHeadsUpVisibility", String.class, int.class);

        // -1 marks a missing or unparsable value. A stored "30000" gives intervalMs 30000 against
        // appliedIntervalMs 60000, so the first forced show writes it.
        intervalMs = StringUtils.parseInt(prefs.getString(HEADS_UP_INTERVAL_MS, null), -1);
        if (intervalMs == -1) { //noinspection PointlessArithmeticExpression
            intervalMs = 60 * 1000;
            appliedIntervalMs = intervalMs;
        }

        XposedHelpers.findAndHookMethod(targetClass, "onAttachedToWindow", new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam param) {
                // Runs on each attach, reloading the text color and registering this instance
                // again with ShareManager.
                final Context context = ((View) param.thisObject).getContext();
                loadTextColor();
                ShareManager.getInstance(context).register(HeadsUpHook.this);
                
                // Moves the archive read and the preview analysis off the calling thread; shows
                // that happen before the load ends use the earlier background.
                new AsyncTask<Context, Void, String>() {
                    @Override
                    protected String doInBackground(Context... contexts) {
                        loadBackground(contexts[0].getResources());
                        return null;
                    }
                }.execute(context);
            }
        });

        XposedBridge.hookAllMethods(targetClass, "showNotification", new XC_MethodHook() {
            @Override
            protected void beforeHookedMethod(MethodHookParam param) {
                // The snooze field is touched only when both the preference and the
                // INotificationManager method check pass.
                if (forcedOpen && visibilityHookAvailable) {
                    if (intervalMs != appliedIntervalMs) {
                        appliedIntervalMs = intervalMs;
                        XposedHelpers.setIntField(param.thisObject, "mAutoSnoozeLengthMs", intervalMs);
                    }
                }
            }

            @Override
            protected void afterHookedMethod(MethodHookParam param) {
                // Styling happens only when the original method returned true; the unboxing needs
                // a non-null Boolean result.
                if ((Boolean) param.getResult() && forcedOpen) {
                    Object entry = param.args[0];
                    View mContentHolder = (View) XposedHelpers.getObjectField(param.thisObject, "mContentHolder");

                    if (entry == null || mContentHolder == null) {
                        return;
                    }

                    if (background != null) {
                        // On Flyme, blurUnderMeRect is called with false before the drawable
                        // replaces the holder's background.
                        if (FlymeUtils.isFlyme()) {
                            XposedHelpers.callMethod(mContentHolder, "blurUnderMeRect", false);
                        }
                        mContentHolder.setBackground(background);
                    }

                    // For "1", the theme color is used when non-zero, otherwise the black fallback
                    // in textColor is used. Other values use textColor, and a parsed value of
                    // exactly 0 skips tinting.
                    if (!"0".equals(textColorPref)) {
                        Object row = XposedHelpers.getObjectField(entry, "row");
                        if (row instanceof ViewGroup) {
                            if ("1".equals(textColorPref) && themeTextColor != 0) {
                                tintTextViews((ViewGroup) row, themeTextColor);
                            } else if (textColor != 0) {
                                tintTextViews((ViewGroup) row, textColor);
                            }
                        }
                    }
                }
            }
        });
    }
}
