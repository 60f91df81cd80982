package com.nortetia.flyme.hook.appearance;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.xposed.HookEntrance;

import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

/**
 * 模块激活: inside the module's own app, ConstUtils.isActivation is set, so the app knows the
 * module is active.
 */
public class MainActivityHook implements HookEntrance.LoadPackageHook {

    @Override
    public boolean shouldHook(XC_LoadPackage.LoadPackageParam lpparam, SharedPreferences prefs, Resources res) {
        return FileUtils.dataDirName.equals(lpparam.packageName);
    }

    @Override
    public void hookPackage(XC_LoadPackage.LoadPackageParam lpparam, SharedPreferences prefs, Resources res) {
        Class<?> constUtils = XposedHelpers.findClass(ConstUtils.class.getName(), lpparam.classLoader);
        XposedHelpers.setStaticBooleanField(constUtils, "isActivation", true);
    }
}
