package com.nortetia.flyme.hook.systemui;

import android.content.res.Resources;
import android.content.SharedPreferences;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.hook.brightness.BrightnessDialogHook;
import com.nortetia.flyme.hook.notification.KeyguardCameraHook;
import com.nortetia.flyme.hook.notification.KeyguardClockHook;
import com.nortetia.flyme.hook.notification.KeyguardLabelColorHook;
import com.nortetia.flyme.hook.notification.NotificationBlurHook;
import com.nortetia.flyme.hook.notification.NotificationPanelHook;
import com.nortetia.flyme.hook.statusbar.BatteryMeterHook;
import com.nortetia.flyme.hook.statusbar.HeadsUpHook;
import com.nortetia.flyme.hook.statusbar.KeyguardStatusBarHook;
import com.nortetia.flyme.hook.statusbar.OperatorNameHook;
import com.nortetia.flyme.hook.statusbar.PhoneStatusBarHook;
import com.nortetia.flyme.hook.statusbar.SignalClusterHook;
import com.nortetia.flyme.hook.statusbar.StatusBarHeaderHook;
import com.nortetia.flyme.hook.statusbar.StatusBarIconHook;
import com.nortetia.flyme.hook.tiles.AirplaneModeTileHook;
import com.nortetia.flyme.xposed.HookEntrance;

import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

/**
 * SystemUI 和锁屏的hook入口: finds each handler's target class in the loaded app and hands it the
 * module's preferences and resources. A handler whose class the app lacks is skipped.
 */
public class StatusBarHook implements HookEntrance.LoadPackageHook {
    public static final String KEYGUARD_PACKAGE_NAME = "com.meizu.keyguard";

    /** Also fed by the SignalClusterHook below. */
    private final OperatorNameHook operatorNameHook = new OperatorNameHook();

    private final HookEntrance.HookHandler[] handlers = {
            new KeyguardCameraHook(),
            new KeyguardClockHook(),
            new KeyguardLabelColorHook(),
            null, // handlers[3]: the panel hook, which hookPackage picks for the SystemUI build
            new BrightnessDialogHook(),
            new com.nortetia.flyme.hook.statusbar.StatusBarHook(),
            new PhoneStatusBarHook(),
            new BatteryMeterHook(),
            new HeadsUpHook(),
            new KeyguardStatusBarHook(),
            new StatusBarHeaderHook(),
            new StatusBarIconHook(),
            operatorNameHook,
            new SignalClusterHook(operatorNameHook),
            new AirplaneModeTileHook(),
    };

    @Override
    public boolean shouldHook(XC_LoadPackage.LoadPackageParam lpparam, SharedPreferences prefs, Resources res) {
        return ConstUtils.SYSTEM_UI_PACKAGE_NAME.equals(lpparam.packageName)
                || KEYGUARD_PACKAGE_NAME.equals(lpparam.packageName);
    }

    @Override
    public void hookPackage(XC_LoadPackage.LoadPackageParam lpparam, SharedPreferences prefs, Resources res) {
        // SystemUI builds with GLStaticBlurView take the panel hook that forces static blur.
        handlers[3] = XposedHelpers.findClassIfExists(HookLoader.systemUiStatusbarPrefix + "GLStaticBlurView", lpparam.classLoader) != null
                ? new NotificationBlurHook() : new NotificationPanelHook();
        applyHandlers(handlers, lpparam, prefs, res);
    }

    /**
     * Applies each handler to its target class in the loaded app; a missing handler or target is
     * skipped, and one handler's failure is logged without stopping the rest.
     */
    public static void applyHandlers(HookEntrance.HookHandler[] handlers, XC_LoadPackage.LoadPackageParam lpparam,
            SharedPreferences prefs, Resources res) {
        for (HookEntrance.HookHandler handler : handlers) {
            if (handler == null) continue;
            Class<?> target = XposedHelpers.findClassIfExists(handler.getTargetName(), lpparam.classLoader);
            if (target == null) continue;
            try {
                handler.applyHook(target, lpparam, prefs, res);
            } catch (Throwable throwable) {
                XposedBridge.log(throwable);
            }
        }
    }
}
