package com.nortetia.flyme.hook.appearance;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.hook.systemui.PreferenceLoader;
import com.nortetia.flyme.xposed.HookEntrance;

import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

/**
 * 应用 DPI: an app whose "<package>_preferences" turn on APP_REPLACE_DPI gets APP_CUSTOM_DPI as its
 * density whenever its Resources take a Configuration.
 */
public class DisplayDensityHook implements HookEntrance.ZygoteInitHook {

    @Override
    public void initHook(IXposedHookZygoteInit.StartupParam startupParam, SharedPreferences prefs, Resources res) {
        // From API 24 the density is taken in ResourcesImpl, which Resources hand their Configuration on to.
        String target = Build.VERSION.SDK_INT >= 24 ? "android.content.res.ResourcesImpl" : "android.content.res.Resources";
        XposedBridge.hookAllMethods(XposedHelpers.findClass(target, null), "updateConfiguration", new XC_MethodHook() {
            @Override
            protected void beforeHookedMethod(MethodHookParam param) {
                if (param.args[0] == null) return;
                String packageName = (String) XposedHelpers.callStaticMethod(
                        XposedHelpers.findClass("android.app.ActivityThread", null), "currentPackageName");
                if (packageName == null) return;
                SharedPreferences appPrefs = PreferenceLoader.getPreferencesForPackage(packageName);
                int dpi = appPrefs.getInt(ConstUtils.APP_CUSTOM_DPI, 0);
                if (!appPrefs.getBoolean(ConstUtils.APP_REPLACE_DPI, false) || dpi <= 0) return;
                // A copy, so the caller's Configuration keeps its own density.
                Configuration config = new Configuration((Configuration) param.args[0]);
                config.densityDpi = dpi;
                param.args[0] = config;
            }
        });
    }
}
