/*
 * Rewraps the drawables named in handledNames with layer insets: at construction it loads padding
 * values for the four inoutIcons names through loadPaddings, and applyDrawable hands those values
 * to applyLayerInset for each matched drawable.
 */
package com.nortetia.flyme.theme;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import java.io.File;

public class WifiIconResources extends LayerInsetBase {

    /**
     * Sized to match the four inoutIcons names it is loaded with.
     */
    private int[] iconIds = new int[4];
    /**
     * Stays false when loadPaddings reports failure, which turns matchesDrawable off so no
     * drawable is inset with values that were not loaded.
     */
    private boolean ready = false;

    private static String[] inoutIcons = new String[]{
            "stat_sys_wifi_inout_left",
            "stat_sys_wifi_inout_top",
            "stat_sys_wifi_inout_right",
            "stat_sys_wifi_inout_bottom",
    };

    private static String[] handledNames = new String[]{
            "stat_sys_wifi_signal_1_fully_in",
            "stat_sys_wifi_signal_3_fully_in",
            "stat_sys_wifi_signal_1_fully_out",
            "stat_sys_wifi_signal_3_fully_out",
            "stat_sys_wifi_signal_2_fully_in",
            "stat_sys_wifi_signal_4_fully_in",
            "stat_sys_wifi_signal_2_fully_out",
            "stat_sys_wifi_signal_4_fully_out",
    };

    public WifiIconResources(String packageName, Resources resources, File themeFile) {
        super(packageName, resources, themeFile);
        ready = loadPaddings(iconIds, inoutIcons);
    }

    @Override
    public boolean matchesDrawable(int cookie, TypedValue value, String packageName, String fileName) {
        return ready && super.matchesDrawable(cookie, value, packageName, fileName);
    }

    @Override
    protected String[] getHandledNames() {
        return handledNames;
    }


    @Override
    public Drawable applyDrawable(Drawable drawable, int cookie, TypedValue value, String packageName, String fileName) {
        return applyLayerInset(drawable, iconIds);
    }

}
