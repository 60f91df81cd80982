package com.nortetia.flyme.hook.appearance;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.xposed.HookEntrance;

import de.robv.android.xposed.callbacks.XC_LoadPackage;

/**
 * 设置: takes com.android.settings while OPEN_HIERARCHY or LIFT_CUSTOMIZATION is on. No page writes
 * either switch and nothing names the Settings members they change, so no hook is placed.
 */
public class SettingsHook implements HookEntrance.LoadPackageHook {

    public static final String SETTINGS_PACKAGE = "com.android.settings";

    @Override
    public boolean shouldHook(XC_LoadPackage.LoadPackageParam lpparam, SharedPreferences prefs, Resources res) {
        return SETTINGS_PACKAGE.equals(lpparam.packageName)
                && (prefs.getBoolean(ConstUtils.OPEN_HIERARCHY, false)
                || prefs.getBoolean(ConstUtils.LIFT_CUSTOMIZATION, false));
    }

    @Override
    public void hookPackage(XC_LoadPackage.LoadPackageParam lpparam, SharedPreferences prefs, Resources res) {
    }
}
