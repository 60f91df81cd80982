// Stand-in for Flyme SystemUI's FlymeStatusBarPluginImpl (the host app can't run here): only its
// FlymeNetWorkName, which joins the SIM labels into the carrier text.
package com.flyme.systemui.statusbar.ext;

import android.text.TextUtils;

public class FlymeStatusBarPluginImpl {

    public static class FlymeNetWorkName {

        public String mergeNetWorkNames(String[] names, String separator) {
            return TextUtils.join(separator, names);
        }
    }
}
