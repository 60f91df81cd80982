/*
 * Removes the tint from the lock-screen camera shortcut icon when the user's KEYGUARD_COLOR_BLACK
 * set contains "camera". The hook runs after the host's updateColors, so any color filter that
 * method just put on mCameraImageView is cleared each time colors are refreshed.
 */
package com.nortetia.flyme.hook.notification;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.widget.ImageView;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.xposed.HookEntrance;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.util.Set;

public class KeyguardCameraHook implements HookEntrance.HookHandler {

    @Override
    public String getTargetName() {
        return "com.android.systemui.statusbar.phone.MzKeyguardBottomAreaView";
    }

    @Override
    public void applyHook(Class<?> clazz, XC_LoadPackage.LoadPackageParam lpparam, SharedPreferences prefs, Resources resources) {
        Set<String> blackItems = prefs.getStringSet(ConstUtils.KEYGUARD_COLOR_BLACK, null);

        // A missing or empty set leaves updateColors unhooked, so the host's tinting stays as it
        // is.
        final boolean clearCameraFilter = (blackItems != null && blackItems.size() > 0 && blackItems.contains("camera"));
        if (clearCameraFilter) {
            XposedHelpers.findAndHookMethod(clazz, "updateColors", new XC_MethodHook() {
                @Override
                protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                    ImageView cameraView = (ImageView) XposedHelpers.getObjectField(param.thisObject, "mCameraImageView");
                    cameraView.clearColorFilter();
                }
            });
        }
    }
}
