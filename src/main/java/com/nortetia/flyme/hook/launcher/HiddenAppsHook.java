/*
 * Searches the launcher package for a method that takes one ComponentName and returns boolean. It
 * hooks that method so that apps flagged with 1 in the "app_hide_icon_list" preferences report
 * true. create must run first: it stores the search result in a static field that both
 * getTargetName and applyHook read. create returns null when nothing matches, so no handler exists
 * without a result.
 */
package com.nortetia.flyme.hook.launcher;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.nortetia.flyme.common.reflect.ClassFinder;
import com.nortetia.flyme.hook.systemui.PreferenceLoader;
import com.nortetia.flyme.xposed.HookEntrance;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.lang.reflect.Method;

class HiddenAppsHook implements HookEntrance.HookHandler {

    /**
     * Static, so a later create call replaces the result seen by every existing instance.
     */
    private static ClassFinder.SearchResult result;

    /**
     * Matches methods with the signature boolean(ComponentName) among those returned by
     * getMethods, which includes inherited public ones. It accepts only classes whose direct
     * superclass is Object.
     */
    private static ClassFinder.MethodMatcher filter = new ClassFinder.MethodMatcher() {
        @Override
        public Method[] getMethods(Class<?> c) {
            return c.getMethods();
        }

        @Override
        public boolean matchesMethod(Method m) {
            Class<?>[] paramTypes = m.getParameterTypes();
            return m.getReturnType().equals(boolean.class)
                    && paramTypes.length == 1
                    && paramTypes[0].equals(ComponentName.class);
        }

        @Override
        public boolean isTopLevelClass(Class<?> c) {
            return c.getSuperclass() != null
                    && c.getSuperclass().equals(Object.class);
        }
    };

    public static HiddenAppsHook create(ClassLoader classLoader) {
        result = new ClassFinder(FlymeLauncherHook.LAUNCHER_PACKAGE, classLoader).findMethod(filter);
        XposedBridge.log("result=" + result);
        if (result != null) {
            return new HiddenAppsHook();
        }
        return null;
    }

    @Override
    public String getTargetName() {
        return result.declaringClass.getName();
    }

    @Override
    public void applyHook(Class<?> launcher, XC_LoadPackage.LoadPackageParam loadPackageParam, SharedPreferences sharedPreferences, Resources resources) {

        final XSharedPreferences hiddenPrefs = PreferenceLoader.getPreferencesByName("app_hide_icon_list");
        // The method is hooked by its found name on the class passed in, with ComponentName as its
        // only parameter type.
        XposedHelpers.findAndHookMethod(launcher, result.method.getName(), new Object[]{
                ComponentName.class,
                new XC_MethodHook() {
                    @Override
                    protected void beforeHookedMethod(MethodHookParam methodHookParam) {
                        // Reloading on every call lets changes written to the preferences file
                        // take effect without restarting the launcher.
                        hiddenPrefs.reload();
                        ComponentName componentName = (ComponentName) methodHookParam.args[0];
                        // Only the value 1 forces true. A value of 0, a missing entry or any other
                        // value lets the original method decide.
                        int hidden = hiddenPrefs.getInt(componentName.getPackageName(), 0);
                        if (hidden == 1) {
                            methodHookParam.setResult(true);
                        }
                    }
                }
        });
    }
}
