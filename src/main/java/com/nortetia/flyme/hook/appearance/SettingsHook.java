package com.nortetia.flyme.hook.appearance;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.nortetia.flyme.xposed.HookEntrance;

import de.robv.android.xposed.callbacks.XC_LoadPackage;

/**
 * 设置: hooks nothing. Its keys (ConstUtils.OPEN_HIERARCHY / LIFT_CUSTOMIZATION) are written by no
 * settings page, and nothing names the com.android.settings members they would change.
 */
public class SettingsHook implements HookEntrance.LoadPackageHook {

    @Override
    public boolean shouldHook(XC_LoadPackage.LoadPackageParam lpparam, SharedPreferences prefs, Resources res) {
        return false;
    }

    @Override
    public void hookPackage(XC_LoadPackage.LoadPackageParam lpparam, SharedPreferences prefs, Resources res) {
    }
}
