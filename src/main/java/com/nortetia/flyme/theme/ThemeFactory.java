package com.nortetia.flyme.theme;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.FileUtils;

import java.io.File;

/**
 * Opens the theme zip chosen in a picker. The picker stores the name without extension under
 * prefKey and copies "name.zip" into the app's data folder named folder (BaseSelectActivity).
 */
public class ThemeFactory {

    public static ThemeInterceptor getStyle(Resources res, SharedPreferences prefs, String prefKey, String folder) {
        return loadStyle(res, prefs, prefKey, folder, false);
    }

    /**
     * prefixed looks in "app_" + folder, as FileUtils.getContextDirFull does. Returns a
     * BatteryIconStyle for the "battery" folder, a ZipThemeResources for any other, or null when
     * nothing is chosen or the zip is missing.
     */
    public static ThemeInterceptor loadStyle(Resources res, SharedPreferences prefs, String prefKey, String folder, boolean prefixed) {
        String name = prefs.getString(prefKey, null);
        if (name == null || name.length() == 0) {
            return null;
        }
        File file = new File(FileUtils.getContextDirFull(null, folder, prefixed, false), name + ".zip");
        if (!file.exists()) {
            return null;
        }
        if ("battery".equals(folder)) {
            return new BatteryIconStyle(ConstUtils.SYSTEM_UI_PACKAGE_NAME, res, file);
        }
        return new ZipThemeResources(ConstUtils.SYSTEM_UI_PACKAGE_NAME, res, file);
    }
}
