/*
 * Sets a window's status bar color and light-status-bar flag through members looked up at class
 * load. The color is written reflectively through the LayoutParams statusBarColor field, and on
 * API 23 and above the decor view gets the light status bar flag. colorBrightness turns a color's
 * RGB channels into an integer brightness.
 */
package com.nortetia.flyme.common.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 一个设置状态栏颜色的类
 */
public class StatusBarUtils {

    /**
     * Each member is looked up in the static block with its own try, so one missing member does
     * not stop the others from resolving; any that fail stay null.
     */
    private static Method setDarkIconIntMethod;
    private static Method setDarkIconBoolMethod;
    private static Field statusBarColorField;

    static {
        // Flyme special statusbar color methods
        try {
            setDarkIconIntMethod = Activity.class.getMethod("setStatusBarDarkIcon", int.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        try {
            setDarkIconBoolMethod = Activity.class.getMethod("setStatusBarDarkIcon", boolean.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        // AOSP status bar color
        try {
            statusBarColorField = WindowManager.LayoutParams.class.getField("statusBarColor");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * Apply status bar color to window
     */
    private static void applyStatusBarColor(Window window, int statusBarColor) {
        // Nothing happens when the field is missing. The attributes are written back only when the
        // color changes, and the window picks up new values through setAttributes.
        WindowManager.LayoutParams attrs = window.getAttributes();
        if (statusBarColorField != null) {
            try {
                int oldStatusBarColor = statusBarColorField.getInt(attrs);
                if (oldStatusBarColor != statusBarColor) {
                    statusBarColorField.set(attrs, statusBarColor);

                    window.setAttributes(attrs);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gray scale = 255 * 0.3 * r + 255 * 0.59 * g + 255 * 0.11 * b
     * return a scaled value of gray scale
     */
    public static int colorBrightness(int color) {
        // Uses weights 38, 75 and 15 out of 128 (about 0.30, 0.59, 0.12) with a shift instead of
        // floats, and alpha is ignored. Because the weights sum to 128, the result stays in
        // 0..255: white gives (255*128)>>7 = 255, and pure red 0xFF0000 gives (255*38)>>7 = 75.
        int red = (color & 0xff0000) >> 16;
        int green = (color & 0x00ff00) >> 8;
        int blue = (color & 0x0000ff);
        return (red * 38 + green * 75 + blue * 15) >> 7;
    }

    /**
     * 为窗口设置亮模式标志位
     *
     * @param decor AppCompatActivity.getWindow().getDecorView()
     * @param light true 黑色icon
     *              false 白色icon
     */
    private static void setLightStatusBarFlag(View decor, boolean light) {
        // setSystemUiVisibility is called only when the flags actually change.
        int oldFlags = decor.getSystemUiVisibility();
        int flags = oldFlags;

        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }

        if (flags != oldFlags) {
            decor.setSystemUiVisibility(flags);
        }
    }

    /**
     * Set status bar color
     *
     * @param window          活动窗口
     * @param statusBarColor  应用状态栏的颜色
     */
    public static void setStatusBarColor(Window window, int statusBarColor) {
        // Any exception from either step is printed and swallowed. The light flag is always
        // requested as true, whatever color is passed.
        try {
            applyStatusBarColor(window, statusBarColor);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                setLightStatusBarFlag(window.getDecorView(), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
