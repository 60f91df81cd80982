package com.nortetia.flyme.hook.tiles;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.provider.Settings;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.xposed.HookEntrance;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

/**
 * Hook for the class named by getTargetName; it is installed only when the AIRPLANE_EXPANSION
 * preference is on, otherwise the tile keeps its stock behaviour.
 */
public class AirplaneModeTileHook implements HookEntrance.HookHandler {
    private Resources resources;

    @Override
    public String getTargetName() {
        return "com.android.systemui.qs.tiles.AirplaneModeTile";
    }

    @Override
    public void applyHook(Class<?> hookClass, XC_LoadPackage.LoadPackageParam lpparam, SharedPreferences sp, final Resources res) {
        if (sp.getBoolean(ConstUtils.AIRPLANE_EXPANSION, false)) {
            resources = res;

            XposedBridge.hookAllMethods(hookClass, "handleUpdateState", new XC_MethodHook() {
                @Override
                protected void afterHookedMethod(MethodHookParam param) {
                    // The first argument is the state object; its label is overwritten after the
                    // original method has run.
                    Object stateObject = param.args[0];

                    Context context = (Context)XposedHelpers.getObjectField(param.thisObject, "mContext");
                    // A missing setting reads as 1, and values outside 0..2 fall back to 0, so 5
                    // or -3 both become 0.
                    int cpu_l = Settings.System.getInt(context.getContentResolver(), "cpu_l", 1);
                    if(cpu_l <= 0)
                        cpu_l = 0;
                    if (cpu_l > 2)
                        cpu_l = 0;

                    // The two arrays are parallel: name i goes with mode i. If no mode matches,
                    // the label set by the original method stays.
                    String[] cpul_name = resources.getStringArray(2131492872);
                    String[] cpul_mode = resources.getStringArray(2131492873);

                    // Show the label whose mode value matches the current setting
                    for(int i=0; i < cpul_mode.length; i++) {
                        if(cpul_mode[i].equals(String.valueOf(cpu_l))) {
                            XposedHelpers.setObjectField(stateObject, "label", cpul_name[i]);
                            break;
                        }
                    }

                }
            });
        }
    }

}
