/*
 * Replaces the launcher's grid and icon-size resources when its package resources are initialised,
 * before the launcher reads them. The row, column and hotseat counts come from string preferences.
 * The icon size is a percentage applied to the launcher's own app_icon_size dimension.
 */
package com.nortetia.flyme.hook.launcher;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XResources;
import android.util.TypedValue;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.StringUtils;
import com.nortetia.flyme.xposed.HookEntrance;

import de.robv.android.xposed.callbacks.XC_InitPackageResources;

/**
 * 桌面网格: replaces the launcher's row, column and hotseat counts and its icon size with the
 * launcher page's values. An unset key, hotseat "0" and icon size 100 % keep the launcher's own.
 */
public class LauncherResourceHook implements HookEntrance.InitResourcesHook {

    @Override
    public boolean shouldHookResources(XC_InitPackageResources.InitPackageResourcesParam resParam, SharedPreferences prefs, Resources res) {
        return FlymeLauncherHook.LAUNCHER_PACKAGE.equals(resParam.packageName);
    }

    @Override
    public void hookResources(XC_InitPackageResources.InitPackageResourcesParam resParam, SharedPreferences prefs, Resources res) {
        XResources launcherRes = resParam.res;
        String pkg = resParam.packageName;
        // 0 is the fallback given to parseInt; it and any other non-positive count leave the
        // launcher's own integer in place.
        int rows = StringUtils.parseInt(prefs.getString(ConstUtils.LAUNCHER_ROW_SIZE, null), 0);
        if (rows > 0) launcherRes.setReplacement(pkg, "integer", "cell_count_y", rows);
        int columns = StringUtils.parseInt(prefs.getString(ConstUtils.LAUNCHER_COLUMN_SIZE, null), 0);
        if (columns > 0) launcherRes.setReplacement(pkg, "integer", "cell_count_x", columns);
        int hotseat = StringUtils.parseInt(prefs.getString(ConstUtils.LAUNCHER_HOTSEAT_SIZE, null), 0);
        if (hotseat > 0) launcherRes.setReplacement(pkg, "integer", "hotseat_cell_count", hotseat);
        int iconSize = prefs.getInt(ConstUtils.LAUNCHER_ICON_SIZE, 100);
        // A launcher without an app_icon_size dimension gives identifier 0, and the icon size is
        // not changed.
        int iconId = launcherRes.getIdentifier("app_icon_size", "dimen", pkg);
        if (iconSize != 100 && iconId != 0) {
            // Example: a stored 150 on a 48 px icon gives 48 * 150 / 100 = 72 px. getDimension
            // already returns pixels, and the result is fixed in px so it is not scaled by density
            // again.
            launcherRes.setReplacement(pkg, "dimen", "app_icon_size", new XResources.DimensionReplacement(
                    launcherRes.getDimension(iconId) * iconSize / 100, TypedValue.COMPLEX_UNIT_PX));
        }
    }
}
