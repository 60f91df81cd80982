package com.nortetia.flyme.hook.window;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.nortetia.flyme.xposed.HookEntrance;

import de.robv.android.xposed.callbacks.XC_LoadPackage;

/**
 * 替换包名: hooks nothing. Its keys (ConstUtils.APP_REPLACE_PACKAGE_ENABLE / _NAME) are written by no
 * settings page, so no package is chosen.
 */
public class WindowPackageHook implements HookEntrance.LoadPackageHook {

    @Override
    public boolean shouldHook(XC_LoadPackage.LoadPackageParam lpparam, SharedPreferences prefs, Resources res) {
        return false;
    }

    @Override
    public void hookPackage(XC_LoadPackage.LoadPackageParam lpparam, SharedPreferences prefs, Resources res) {
    }
}
