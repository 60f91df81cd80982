/*
 * Replaces SystemUI drawables with the ones from icon packs when SystemUI's resources are
 * initialised. It walks the fixed table of eight pack preferences, and ThemeFactory resolves the
 * pack chosen for each. Only zip-based packs are used. Every drawable name such a pack contains is
 * replaced in SystemUI by a loader that asks the pack for that drawable on demand.
 */
package com.nortetia.flyme.hook.resource;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XResources;
import android.graphics.drawable.Drawable;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.theme.ThemeFactory;
import com.nortetia.flyme.theme.ThemeInterceptor;
import com.nortetia.flyme.theme.ZipThemeResources;
import com.nortetia.flyme.xposed.HookEntrance;

import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;

/**
 * 状态栏图标包: each icon pack chosen on the status-bar icon page replaces the SystemUI drawables of
 * the same names.
 */
public class SystemUiResourceHook implements HookEntrance.InitResourcesHook {

    /** Pref key and the folder its picker copies the packs to. */
    private static final String[][] ICON_PACKS = {
            {ConstUtils.SB_WIFI_ICON, "wifi"}, {ConstUtils.SB_ALARM_ICON, "alarm"},
            {ConstUtils.SB_HEADSET_ICON, "headset"}, {ConstUtils.SB_SIGNAL_ICON, "signal"},
            {ConstUtils.SB_SILENT_ICON, "silent"}, {ConstUtils.SB_GPS_ICON, "gps"},
            {ConstUtils.SB_VPN_ICON, "vpn"}, {ConstUtils.SB_VIBRATE_ICON, "vibrate"},
    };

    @Override
    public boolean shouldHookResources(XC_InitPackageResources.InitPackageResourcesParam resParam,
            SharedPreferences prefs, Resources res) {
        return ConstUtils.SYSTEM_UI_PACKAGE_NAME.equals(resParam.packageName);
    }

    @Override
    public void hookResources(XC_InitPackageResources.InitPackageResourcesParam resParam,
            SharedPreferences prefs, Resources res) {
        for (String[] pack : ICON_PACKS) {
            ThemeInterceptor style = ThemeFactory.getStyle(resParam.res, prefs, pack[0], pack[1]);
            // Any other style, including null, is skipped for this entry, and the loop goes on to
            // the next pack.
            if (!(style instanceof ZipThemeResources)) continue;
            final ZipThemeResources theme = (ZipThemeResources) style;
            for (final String name : theme.getDrawables().keySet()) {
                // A failure for one name is logged and the remaining names and packs are still
                // processed.
                try {
                    // The loader is lazy: the pack is read when SystemUI asks for the drawable,
                    // not here, and the captured theme and name stay referenced until then.
                    resParam.res.setReplacement(resParam.packageName, "drawable", name, new XResources.DrawableLoader() {
                        @Override
                        public Drawable newDrawable(XResources res, int id) {
                            return theme.loadDrawable(name);
                        }
                    });
                } catch (Throwable t) {
                    XposedBridge.log(t);
                }
            }
        }
    }
}
