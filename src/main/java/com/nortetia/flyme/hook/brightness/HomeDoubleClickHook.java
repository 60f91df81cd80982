/*
 * Adds double-click handling for the home key on top of HomeKeyTouchHook, reusing the
 * windowManagerClass it resolves. Three MzPhoneWindowManager methods are hooked, and each reads
 * the HOME_DOUBLE_CLICK behavior at call time, so a changed preference applies without
 * reinstalling. A behavior above zero reports the feature as supported and started. The camera
 * launch that stock code uses for a double click is replaced by the configured action.
 */
package com.nortetia.flyme.hook.brightness;

import android.content.Context;
import android.content.SharedPreferences;

import com.nortetia.flyme.common.utils.ConstUtils;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

public class HomeDoubleClickHook extends HomeKeyTouchHook {

    @Override
    protected void hookSystemPolicy(ClassLoader classLoader, SharedPreferences preferences) {
        // The super call must run first because it assigns windowManagerClass. It also returns
        // early when the preference is off, which is why the same check follows here.
        super.hookSystemPolicy(classLoader, preferences);
        if (!preferences.getBoolean(ConstUtils.HOME_ACTION_CHANGE, false)) {
            return;
        }

        XposedHelpers.findAndHookMethod(windowManagerClass,
                "isStartDClickFeature", new XC_MethodHook() {
                    @Override
                    protected void beforeHookedMethod(MethodHookParam param) {
                        // A behavior of -1 turns the feature off and 0 leaves the stock answer.
                        // Any other value reuses the window manager's own mStartCamera flag as the
                        // result.
                        int doubleClickBehavior = getBehaviorFor(ConstUtils.HOME_DOUBLE_CLICK, 0);
                        if(doubleClickBehavior == -1) {
                            param.setResult(false);
                        } else if(doubleClickBehavior != 0){
                            param.setResult(
                                    XposedHelpers.getBooleanField(param.thisObject, "mStartCamera"));
                        }
                    }
                });

        // Report the double-click feature as supported when a double-click action is configured
        XposedHelpers.findAndHookMethod(windowManagerClass, "isSupportDClickFeature", new XC_MethodHook() {
            @Override
            protected void beforeHookedMethod(MethodHookParam param) {
                int doubleClickBehavior = getBehaviorFor(ConstUtils.HOME_DOUBLE_CLICK, 0);
                if(doubleClickBehavior > 0) {
                    param.setResult(true);
                }
            }
        });

        XposedHelpers.findAndHookMethod(windowManagerClass,
                "startCameraActivity", Context.class, new XC_MethodHook() {
            @Override
            protected void beforeHookedMethod(MethodHookParam param) {
                int doubleClickBehavior = getBehaviorFor(ConstUtils.HOME_DOUBLE_CLICK, 0);
                // Only when dispatchAction reports the action as handled is home marked consumed
                // and the camera launch skipped. Otherwise the original method runs.
                if(dispatchAction(param.thisObject, doubleClickBehavior, true, ConstUtils.HOME_DOUBLE_CLICK)) {
                    Object pw = XposedHelpers.getObjectField(param.thisObject, "pw");
                    XposedHelpers.setBooleanField(pw, "mHomeConsumed", true);
                    param.setResult(null);
                }
            }
        });

    }
}
