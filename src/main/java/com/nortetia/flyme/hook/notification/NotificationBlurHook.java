/*
 * Forces the SystemUI static blur view into static mode, can suppress its drawing entirely, and
 * swaps the notification panel background when the bar state changes. Each setBarState call
 * reloads preferences and re-reads the background settings first, so changes take effect on the
 * next state change. State 0 gets the blur drawable at the configured alpha; any other state has
 * its background removed.
 */
package com.nortetia.flyme.hook.notification;

import android.graphics.Canvas;
import android.view.View;

import com.nortetia.flyme.hook.systemui.HookLoader;
import com.nortetia.xzgzs.tools.controls.OrientationImageDrawable;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

public class NotificationBlurHook extends NotificationPanelHook {
    @Override
    protected void hookScrimController(Class<?> viewGroupClass, XC_LoadPackage.LoadPackageParam lpparam) {
        readBackgroundSettings();
        Class<?> blurViewClass = XposedHelpers.findClass(HookLoader.systemUiStatusbarPrefix + "GLStaticBlurView", lpparam.classLoader);
        XposedBridge.hookAllConstructors(blurViewClass, new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                super.afterHookedMethod(param);
                // Every instance gets mForceStatic set and setStaticBlurMode(true) called right
                // after construction, whichever constructor ran.
                XposedHelpers.setBooleanField(param.thisObject, "mForceStatic", true);
                XposedHelpers.callMethod(param.thisObject, "setStaticBlurMode", true);
            }
        });
        XposedHelpers.findAndHookMethod(blurViewClass, "onDraw", Canvas.class, new XC_MethodHook() {
            @Override
            protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
                if (closeBlur) {
                    // Setting a null result before the original method runs skips the whole draw.
                    param.setResult(null);
                }
            }
        });

        XposedHelpers.findAndHookMethod(viewGroupClass, "setBarState", int.class, boolean.class, boolean.class, new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                prefs.reload();
                readBackgroundSettings();

                int barState = (int) param.args[0];

                View view = (View) param.thisObject;
                panelViewId = view.getId();
                if (barState != 0) {
                    view.setBackground(null);
                } else if (backgroundAlpha != 0) {
                    OrientationImageDrawable orientationImageDrawable = getBlurDrawable(view.getResources(), true);
                    // A null drawable also leaves the current background in place.
                    if (orientationImageDrawable != null) {
                        orientationImageDrawable.setAlpha(backgroundAlpha);
                        view.setBackground(orientationImageDrawable);
                    }
                }
            }
        });
    }

}
