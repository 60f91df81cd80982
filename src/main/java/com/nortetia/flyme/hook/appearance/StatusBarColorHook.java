/*
 * Recolours an activity's status bar each time the activity resumes, in every process started from
 * zygote, by hooking Activity.onResume and acting after the original method returns. The settings
 * for the activity's own package are checked first: if their switch is on, the stored colour
 * string is parsed and applied. Otherwise, and only when the global switch is on, the colour is
 * sampled from the decor view and applied.
 */
package com.nortetia.flyme.hook.appearance;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;

import com.nortetia.flyme.common.utils.ColorUtils;
import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.DominantColorUtils;
import com.nortetia.flyme.common.utils.StatusBarUtils;
import com.nortetia.flyme.hook.systemui.PreferenceLoader;
import com.nortetia.flyme.xposed.HookEntrance;

import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

/**
 * 应用状态栏着色: on resume an activity's status bar takes the colour chosen in its app's
 * "<package>_preferences", else, with the global switch on, the colour sampled below the status bar.
 */
public class StatusBarColorHook implements HookEntrance.ZygoteInitHook {

    @Override
    public void initHook(IXposedHookZygoteInit.StartupParam startupParam, SharedPreferences prefs, Resources res) {
        // Read once when the hook is installed and captured by the callback, so later changes to
        // the global switch are not seen by this hook.
        final boolean sample = prefs.getBoolean(ConstUtils.STATUS_BAR_COLOR, false);
        XposedHelpers.findAndHookMethod(Activity.class, "onResume", new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam param) {
                Activity activity = (Activity) param.thisObject;
                SharedPreferences appPrefs = PreferenceLoader.getPreferencesForPackage(activity.getPackageName());
                final Window window = activity.getWindow();
                // Once the app's own switch is on, sampling is skipped entirely, even when no
                // colour string is stored and nothing gets applied.
                if (appPrefs.getBoolean(ConstUtils.APP_STATUS_BAR_COLOR_OPEN, false)) {
                    String color = appPrefs.getString(ConstUtils.APP_STATUS_BAR_COLOR, null);
                    if (color != null) StatusBarUtils.setStatusBarColor(window, ColorUtils.parseColor(color, 0));
                } else if (sample) {
                    final View decor = window.getDecorView();
                    // Posted so that it runs after the first layout; an unlaid view samples 0.
                    decor.post(new Runnable() {
                        @Override
                        public void run() {
                            int color = DominantColorUtils.getDominantColor(decor);
                            // 0 is treated as "no sample", so a fully transparent dominant colour
                            // is never applied and the bar keeps its current colour.
                            if (color != 0) StatusBarUtils.setStatusBarColor(window, color);
                        }
                    });
                }
            }
        });
    }
}
