package com.nortetia.flyme.hook.appearance;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.hook.systemui.PreferenceLoader;
import com.nortetia.flyme.xposed.HookEntrance;

import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

/**
 * 机型伪装: apps chosen in "app_build_list" see the brand and model set on the device info page.
 */
public class DeviceInfoHook implements HookEntrance.LoadPackageHook {

    @Override
    public boolean shouldHook(XC_LoadPackage.LoadPackageParam lpparam, SharedPreferences prefs, Resources res) {
        if (lpparam.appInfo == null) return false;
        // Same default as AppBuildActivity: user apps and SystemUI are chosen until switched off.
        boolean system = (lpparam.appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        boolean defSelected = !system || ConstUtils.SYSTEM_UI_PACKAGE_NAME.equals(lpparam.packageName);
        return PreferenceLoader.getPreferencesByName("app_build_list")
                .getInt(lpparam.packageName, defSelected ? 1 : 0) == 1;
    }

    @Override
    public void hookPackage(XC_LoadPackage.LoadPackageParam lpparam, SharedPreferences prefs, Resources res) {
        String brand = prefs.getString(ConstUtils.CUSTOM_BRAND_NAME, null);
        String model = prefs.getString(ConstUtils.CUSTOM_MODEL_NAME, null);
        if (!TextUtils.isEmpty(brand)) {
            XposedHelpers.setStaticObjectField(Build.class, "BRAND", brand);
            XposedHelpers.setStaticObjectField(Build.class, "MANUFACTURER", brand);
        }
        if (!TextUtils.isEmpty(model)) XposedHelpers.setStaticObjectField(Build.class, "MODEL", model);
    }
}
