// Stand-in for Flyme SystemUI's ThemeUtils (the host app can't run here): only refreshThemeFont,
// after which the module restyles the status bar texts.
package com.flyme.systemui.statusbar.utils;

import android.content.Context;

public class ThemeUtils {

    /** Would load the theme's font, which doesn't exist here. */
    public static void refreshThemeFont(Context context) {
    }
}
