package com.nortetia.flyme.hook.appearance;

import android.content.SharedPreferences;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.nortetia.flyme.common.utils.DrawableUtils;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.hook.systemui.PreferenceLoader;
import com.nortetia.flyme.xposed.HookEntrance;

import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

import java.io.File;

/**
 * 应用名称和图标: an app's label and icon, wherever they are loaded, come from its page: the name in
 * "<package>_preferences" and the icon file FileUtils.getIconFile.
 */
public class AppIconHook implements HookEntrance.ZygoteInitHook {

    private static final String APP_NAME_KEY = "pref_key_app_size";

    @Override
    public void initHook(IXposedHookZygoteInit.StartupParam startupParam, SharedPreferences prefs, Resources res) {
        XposedHelpers.findAndHookMethod(PackageItemInfo.class, "loadLabel", PackageManager.class, new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam param) {
                String packageName = ((PackageItemInfo) param.thisObject).packageName;
                if (packageName == null) return;
                String name = PreferenceLoader.getPreferencesForPackage(packageName).getString(APP_NAME_KEY, null);
                if (!TextUtils.isEmpty(name)) param.setResult(name);
            }
        });
        XposedHelpers.findAndHookMethod(PackageItemInfo.class, "loadIcon", PackageManager.class, new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam param) {
                String packageName = ((PackageItemInfo) param.thisObject).packageName;
                if (packageName == null) return;
                File icon = FileUtils.getIconFile(packageName);
                if (icon.exists()) param.setResult(DrawableUtils.loadDrawableFromFile(icon, Resources.getSystem()));
            }
        });
    }
}
