// Stand-in for Flyme SystemUI's MeizuCustomizedIcons (the host app can't run here): Flyme's own
// notification icons for some packages; the stand-in has none.
package com.flyme.systemui.statusbar.phone;

public class MeizuCustomizedIcons {

    public static boolean isMeizuCustomizedIcon(String pkg) {
        return false;
    }

    public static int getMeizuCustomizedIcon(String pkg) {
        return 0;
    }

    public static int getMeizuCustomizedIcon(String pkg, int defaultIcon) {
        return defaultIcon;
    }
}
