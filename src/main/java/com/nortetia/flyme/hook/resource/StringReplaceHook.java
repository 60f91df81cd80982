/*
 * For each package whose resources are initialised, looks up its entry in the app_string_list
 * preference file. When that entry is 1, every string resource named in the package's own replace
 * file is replaced with the stored value.
 */
package com.nortetia.flyme.hook.resource;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.nortetia.flyme.hook.systemui.PreferenceLoader;
import com.nortetia.flyme.xposed.HookEntrance;

import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;

import java.util.Map;

/**
 * 字符串替换: apps set to 1 in "app_string_list" get the strings saved in
 * "<packageName>_string_replace" (resource name → new text).
 */
public class StringReplaceHook implements HookEntrance.InitResourcesHook {

    @Override
    public boolean shouldHookResources(XC_InitPackageResources.InitPackageResourcesParam resParam,
            SharedPreferences prefs, Resources res) {
        // A package missing from the list reads as 0 and is not hooked.
        return PreferenceLoader.getPreferencesByName("app_string_list").getInt(resParam.packageName, 0) == 1;
    }

    @Override
    public void hookResources(XC_InitPackageResources.InitPackageResourcesParam resParam,
            SharedPreferences prefs, Resources res) {
        Map<String, ?> values = PreferenceLoader.getPreferencesByName(resParam.packageName + "_string_replace").getAll();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            // Each entry is tried on its own, so one failing replacement is logged and the rest
            // still apply.
            try {
                // The stored value is passed unconverted as the replacement object.
                resParam.res.setReplacement(resParam.packageName, "string", entry.getKey(), entry.getValue());
            } catch (Throwable t) {
                XposedBridge.log(t);
            }
        }
    }
}
