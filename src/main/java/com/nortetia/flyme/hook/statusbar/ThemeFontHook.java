/*
 * Lets other hooks react to SystemUI theme font refreshes by hooking every refreshThemeFont
 * overload in ThemeUtils. After each call returns, the single registered listener is notified. The
 * hook is found through the package's class loader, not through the target class passed in.
 */
package com.nortetia.flyme.hook.statusbar;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.nortetia.flyme.xposed.HookEntrance;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

public class ThemeFontHook implements HookEntrance.HookHandler {
    public interface ThemeRefreshListener {
        void onThemeFontRefreshed();
    }

    /**
     * Holds at most one listener; setListener replaces it, and null turns notification off.
     */
    private ThemeRefreshListener listener;

    @Override
    public String getTargetName() {
        return "com.flyme.systemui.statusbar.policy.FlymeThemeController;";
    }

    public void setListener(ThemeRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public void applyHook(Class<?> c, XC_LoadPackage.LoadPackageParam lpParam, SharedPreferences prefs, Resources res) {
        Class<?> themeUtilsClass = XposedHelpers.findClass("com.flyme.systemui.statusbar.utils.ThemeUtils", lpParam.classLoader);
        XposedBridge.hookAllMethods(themeUtilsClass, "refreshThemeFont", new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam param) {
                // The listener is read at call time, so one set after applyHook still receives
                // refreshes.
                if (listener != null) {
                    listener.onThemeFontRefreshed();
                }
            }
        });
    }
}
