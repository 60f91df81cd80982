/*
 * Hooks a SystemUI quick-settings tile class so that, after each handleUpdateState, the tile label
 * is replaced by a name chosen from a system setting. applyHook installs the hook only when the
 * AIRPLANE_EXPANSION preference is true. It stores the module resources it receives so the
 * callback can read the paired name and value arrays.
 */
package com.nortetia.flyme.hook.tiles;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.provider.Settings;

import com.nortetia.flyme.R;
import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.xposed.HookEntrance;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

public class AirplaneModeTileHook implements HookEntrance.HookHandler {
    /**
     * Set in applyHook before the hook is registered, and read inside the callback to load the
     * name and value arrays.
     */
    private Resources resources;

    @Override
    public String getTargetName() {
        return "com.android.systemui.qs.tiles.AirplaneModeTile";
    }

    @Override
    public void applyHook(Class<?> hookClass, XC_LoadPackage.LoadPackageParam lpparam, SharedPreferences prefs, final Resources res) {
        if (prefs.getBoolean(ConstUtils.AIRPLANE_EXPANSION, false)) {
            resources = res;

            XposedBridge.hookAllMethods(hookClass, "handleUpdateState", new XC_MethodHook() {
                @Override
                protected void afterHookedMethod(MethodHookParam param) {
                    // The first argument of handleUpdateState is the state object whose label
                    // field is overwritten below.
                    Object stateObject = param.args[0];

                    Context context = (Context)XposedHelpers.getObjectField(param.thisObject, "mContext");
                    // A missing setting reads as 1.
                    int cpuMode = Settings.System.getInt(context.getContentResolver(), "cpu_l", 1);
                    // Values outside 1..2 collapse to 0: for example, -3 and 5 both become 0,
                    // while 1 and 2 are kept.
                    if(cpuMode <= 0)
                        cpuMode = 0;
                    if (cpuMode > 2)
                        cpuMode = 0;

                    String[] modeNames = resources.getStringArray(R.array.cpu_mode_names);
                    String[] modeValues = resources.getStringArray(R.array.cpu_mode_values);

                    // Show the label whose mode value matches the current setting
                    for(int i=0; i < modeValues.length; i++) {
                        // The match compares string forms, so value entries must be plain integers
                        // such as "1"; with no match, the label set by the original method stays.
                        if(modeValues[i].equals(String.valueOf(cpuMode))) {
                            XposedHelpers.setObjectField(stateObject, "label", modeNames[i]);
                            break;
                        }
                    }

                }
            });
        }
    }

}
