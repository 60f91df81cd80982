/*
 * When the home-action preference is on, hooks ViewConfiguration.getDoubleTapTimeout in processes
 * forked from zygote so that it returns the stored double-tap timeout.
 */
package com.nortetia.flyme.hook.brightness;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.xposed.HookEntrance;

import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

public class DoubleTapTimeoutHook implements HookEntrance.ZygoteInitHook {

    @Override
    public void initHook(IXposedHookZygoteInit.StartupParam startupParam, SharedPreferences preferences,
                         Resources resources) {
        if (!preferences.getBoolean(ConstUtils.HOME_ACTION_CHANGE, false)) {
            return;
        }

        // Defaults to 300 when nothing is stored. The value is read once here, so a later
        // preference change takes effect only when the hook is installed again.
        final int timeout = preferences.getInt(ConstUtils.DOUBLE_TAB_TIME, 300);
        Class<?> clazz = XposedHelpers.findClass("android.view.ViewConfiguration", null);
        XposedHelpers.findAndHookMethod(clazz, "getDoubleTapTimeout", new XC_MethodHook() {
            @Override
            protected void beforeHookedMethod(MethodHookParam param) {
                // Setting the result in the before-callback skips the original method.
                param.setResult(timeout);
            }
        });
    }
}
