package com.nortetia.flyme.hook.screenshot;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.nortetia.flyme.xposed.HookEntrance;

import de.robv.android.xposed.callbacks.XC_LoadPackage;

/**
 * 截图编辑: hooks nothing. Its keys (ConstUtils.SCREENSHOT_ADD_COLOR_SELECT / _BACK_FOR_UNDO) are
 * written by no settings page, and they belong to the host's screenshot editor.
 */
public class ScreenshotHook implements HookEntrance.LoadPackageHook {

    @Override
    public boolean shouldHook(XC_LoadPackage.LoadPackageParam lpparam, SharedPreferences prefs, Resources res) {
        return false;
    }

    @Override
    public void hookPackage(XC_LoadPackage.LoadPackageParam lpparam, SharedPreferences prefs, Resources res) {
    }
}
