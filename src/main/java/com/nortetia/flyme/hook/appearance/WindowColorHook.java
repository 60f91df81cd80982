package com.nortetia.flyme.hook.appearance;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.hook.systemui.PreferenceLoader;
import com.nortetia.flyme.xposed.HookEntrance;

import de.robv.android.xposed.callbacks.XC_LoadPackage;

/**
 * 应用状态栏着色 from API 23: StatusBarColorHook placed per loaded app, for an app with its own
 * colour on or with the global switch on.
 */
public class WindowColorHook extends StatusBarColorHook implements HookEntrance.LoadPackageHook {

    @Override
    public boolean shouldHook(XC_LoadPackage.LoadPackageParam lpparam, SharedPreferences prefs, Resources res) {
        return prefs.getBoolean(ConstUtils.STATUS_BAR_COLOR, false) || PreferenceLoader
                .getPreferencesForPackage(lpparam.packageName).getBoolean(ConstUtils.APP_STATUS_BAR_COLOR_OPEN, false);
    }

    @Override
    public void hookPackage(XC_LoadPackage.LoadPackageParam lpparam, SharedPreferences prefs, Resources res) {
        initHook(null, prefs, res);
    }
}
