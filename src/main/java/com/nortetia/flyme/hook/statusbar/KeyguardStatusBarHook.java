/*
 * Hooks the keyguard status bar view's onFinishInflate so that, once its layout exists, the
 * carrier label is swapped for the operator view built by StatusBarViews. The replacement is
 * written back into mCarrierLabel, so the view's own later uses of that field reach the new view.
 */
package com.nortetia.flyme.hook.statusbar;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortetia.flyme.hook.systemui.StatusBarViews;
import com.nortetia.flyme.hook.systemui.HookLoader;
import com.nortetia.flyme.xposed.HookEntrance;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

public class KeyguardStatusBarHook implements HookEntrance.HookHandler {

    @Override
    public String getTargetName() {
        // The class name is built from HookLoader's shared SystemUI phone package prefix.
        return HookLoader.systemUiPhonePrefix + "KeyguardStatusBarView";
    }

    @Override
    public void applyHook(Class<?> targetClass, XC_LoadPackage.LoadPackageParam lpparam, SharedPreferences prefs, Resources res) {

        XposedHelpers.findAndHookMethod(targetClass, "onFinishInflate", new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam param) {
                // Expects mCarrierLabel to be non-null and attached to a parent after inflation;
                // otherwise the cast or getParent call throws.
                TextView carrierLabel = (TextView) XposedHelpers.getObjectField(param.thisObject, "mCarrierLabel");
                View operatorView = StatusBarViews.replaceWithOperatorView((ViewGroup) carrierLabel.getParent(), carrierLabel);
                XposedHelpers.setObjectField(param.thisObject, "mCarrierLabel", operatorView);
            }
        });
    }
}
