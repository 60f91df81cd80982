/*
 * For each package whose resources are initialised, looks up its entry in the app_color_list
 * preference file. When that entry is 1, every colour resource named in the package's own replace
 * file is replaced with the stored colour.
 */
package com.nortetia.flyme.hook.resource;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;

import com.nortetia.flyme.hook.systemui.PreferenceLoader;
import com.nortetia.flyme.xposed.HookEntrance;

import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;

import java.util.Map;

/**
 * 颜色替换: apps set to 1 in "app_color_list" get the colours saved in
 * "<packageName>_color_replace" (resource name → colour string).
 */
public class ColorReplaceHook implements HookEntrance.InitResourcesHook {

    @Override
    public boolean shouldHookResources(XC_InitPackageResources.InitPackageResourcesParam resParam,
            SharedPreferences prefs, Resources res) {
        // A package missing from the list reads as 0 and is not hooked.
        return PreferenceLoader.getPreferencesByName("app_color_list").getInt(resParam.packageName, 0) == 1;
    }

    @Override
    public void hookResources(XC_InitPackageResources.InitPackageResourcesParam resParam,
            SharedPreferences prefs, Resources res) {
        Map<String, ?> values = PreferenceLoader.getPreferencesByName(resParam.packageName + "_color_replace").getAll();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            // Each entry is tried on its own: a value Color.parseColor rejects, or a failing
            // replacement, is logged and the remaining entries still apply.
            try {
                resParam.res.setReplacement(resParam.packageName, "color", entry.getKey(),
                        Color.parseColor(String.valueOf(entry.getValue())));
            } catch (Throwable t) {
                XposedBridge.log(t);
            }
        }
    }
}
