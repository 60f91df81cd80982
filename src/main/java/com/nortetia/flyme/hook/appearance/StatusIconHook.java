/*
 * Replaces SystemUI's battery icon colours with the light- and dark-mode colours stored in the
 * module preferences. It hooks FlymeBatteryMeterView.setDarkIntensity and overwrites the view's
 * two fill-colour fields before the original body runs. shouldHook limits this to the SystemUI
 * package, and only when at least one of the two colours is set. Both strings are read once per
 * process, and a colour that is null leaves its field at the view's own value.
 */
package com.nortetia.flyme.hook.appearance;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.nortetia.flyme.common.utils.ColorUtils;
import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.hook.systemui.HookLoader;
import com.nortetia.flyme.xposed.HookEntrance;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

/**
 * 状态栏图标颜色: when SystemUI picks the battery icon's light- or dark-mode colour, it picks the
 * colours chosen on the status bar page instead of its own.
 */
public class StatusIconHook implements HookEntrance.LoadPackageHook {

    @Override
    public boolean shouldHook(XC_LoadPackage.LoadPackageParam lpparam, SharedPreferences prefs, Resources res) {
        return ConstUtils.SYSTEM_UI_PACKAGE_NAME.equals(lpparam.packageName)
                && (prefs.getString(ConstUtils.STATUS_BAR_LIGHT_COLOR, null) != null
                || prefs.getString(ConstUtils.STATUS_BAR_DARK_COLOR, null) != null);
    }

    @Override
    public void hookPackage(XC_LoadPackage.LoadPackageParam lpparam, SharedPreferences prefs, Resources res) {
        final String lightColor = prefs.getString(ConstUtils.STATUS_BAR_LIGHT_COLOR, null);
        final String darkColor = prefs.getString(ConstUtils.STATUS_BAR_DARK_COLOR, null);
        // Writing the fields in beforeHookedMethod means the original setDarkIntensity body
        // already sees the replaced values on the same call, not on the next one.
        XposedHelpers.findAndHookMethod(HookLoader.flymeSystemUiPrefix + "FlymeBatteryMeterView", lpparam.classLoader,
                "setDarkIntensity", float.class, new XC_MethodHook() {
                    @Override
                    protected void beforeHookedMethod(MethodHookParam param) {
                        if (lightColor != null) XposedHelpers.setIntField(param.thisObject, "mLightModeFillColor",
                                ColorUtils.parseColor(lightColor, 0xffffffff));
                        if (darkColor != null) XposedHelpers.setIntField(param.thisObject, "mDarkModeFillColor",
                                ColorUtils.parseColor(darkColor, 0x99000000));
                    }
                });
    }
}
