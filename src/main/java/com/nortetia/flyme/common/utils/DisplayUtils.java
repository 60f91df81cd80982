package com.nortetia.flyme.common.utils;

import android.content.Context;
import android.content.res.Resources;

public class DisplayUtils {

    public static int dpToPx(Context context, float dp) {
        return dpToPx(context.getResources(), dp);
    }

    public static int dpToPx(Resources resources, float dp) {
        return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int spToPx(Context context, float sp) {
        return spToPx(context.getResources(), sp);
    }

    public static int spToPx(Resources resources, float sp) {
        return (int) (sp * resources.getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * The device's stock density (ro.sf.lcd_density), which "wm density" does not change; the
     * density in use when the property cannot be read.
     */
    public static int getBaseDensity(Context context) {
        int density = context.getResources().getDisplayMetrics().densityDpi;
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            return (Integer) properties.getMethod("getInt", String.class, int.class)
                    .invoke(null, "ro.sf.lcd_density", density);
        } catch (Exception e) {
            return density;
        }
    }

    /**
     * The label border width offered by default: 1dp in pixels.
     */
    public static int getDefaultBorderWidth(Context context) {
        return dpToPx(context, 1);
    }
}
