/*
 * Makes the launcher land on a configured default screen, instead of screen 0, when a main intent
 * brings it home. The Launcher onNewIntent hook records the time of each ACTION_MAIN intent and
 * raises forceDefaultScreen for the length of that call. While the flag is up, or within one
 * second of the intent, the Workspace method "b" is sent to the configured page, and
 * getCurrentPage reports page 0 as -1 and the default page as 0. For positive settings, the target
 * class's static int arrays are also rotated once, when the hook is applied.
 */
package com.nortetia.flyme.hook.launcher;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.StringUtils;
import com.nortetia.flyme.hook.systemui.ReflectionHelper;
import com.nortetia.flyme.xposed.HookEntrance;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

public class DefaultScreenHook implements HookEntrance.HookHandler {


    /**
     * Static state written by the onNewIntent hook and read by the "b" and getCurrentPage hooks,
     * so it is shared by every instance of this handler.
     */
    private static long lastMainIntentTime = 0;
    private static boolean forceDefaultScreen = false;


    /**
     * Rotates the first offset+1 entries left by one, in place, so the class that holds the field
     * sees the change. For example, {a,b,c,d} with offset 2 first copies to {b,c,c,d}, then stores
     * a at index 2, giving {b,c,a,d}. Null arrays, and arrays whose length is not greater than
     * offset, are left untouched.
     */
    private static void rotateIntArrayField(Class cls, String fieldName, int offset) {
        int[] arr = (int[]) XposedHelpers.getStaticObjectField(cls, fieldName);
        if (arr != null && arr.length > offset) {
            int temp = arr[0];
            System.arraycopy(arr, 1, arr, 0, offset);
            arr[offset] = temp;
        }
    }

    @Override
    public String getTargetName() {
        return FlymeLauncherHook.LAUNCHER_PACKAGE + ".MzIconPageIndicator";
    }

    @Override
    public void applyHook(Class<?> launcher, XC_LoadPackage.LoadPackageParam loadPackageParam, SharedPreferences sharedPreferences, Resources resources) {
        // A missing or unparsable setting falls back to 0, and 0 installs no hooks at all.
        // Negative values still install the hooks but skip the array rotation at the end.
        final int defaultScreen = StringUtils.parseInt(sharedPreferences.getString(ConstUtils.LAUNCHER_DEFAULT_SCREEN, null), 0);
        if (0 != defaultScreen) {
            Class<?> workspace = XposedHelpers.findClass(FlymeLauncherHook.LAUNCHER_PACKAGE + ".Workspace", loadPackageParam.classLoader);
            XposedHelpers.findAndHookMethod(workspace, "b", int.class, boolean.class, new XC_MethodHook() {
                @Override
                protected void beforeHookedMethod(MethodHookParam methodHookParam) {
                    // The one-second window also catches a "b" call that arrives after onNewIntent
                    // has returned and cleared the flag.
                    if (forceDefaultScreen || (System.currentTimeMillis() - lastMainIntentTime) < 1000) {
                        methodHookParam.args[0] = defaultScreen;
                    }
                }
            });

            XposedHelpers.findAndHookMethod(XposedHelpers.findClass(FlymeLauncherHook.LAUNCHER_PACKAGE + ".Launcher", loadPackageParam.classLoader), "onNewIntent", Intent.class, new XC_MethodHook() {
                @Override
                protected void beforeHookedMethod(MethodHookParam methodHookParam) {
                    String action = ((Intent) methodHookParam.args[0]).getAction();
                    if (Intent.ACTION_MAIN.equals(action)) {
                        lastMainIntentTime = System.currentTimeMillis();
                        forceDefaultScreen = true;
                    }
                }

                @Override
                protected void afterHookedMethod(MethodHookParam methodHookParam) {
                    forceDefaultScreen = false;
                }
            });

            // The page class is first looked up directly, then as the grandparent of
            // AppsCustomizePagedView. If both lookups fail, getCurrentPage is simply not hooked.
            Class<?> pagedView = null;

            try {
                pagedView = XposedHelpers.findClass(FlymeLauncherHook.LAUNCHER_PACKAGE + ".PagedView", loadPackageParam.classLoader);
            } catch (Throwable e) {
                // The failure is otherwise ignored here, so the fallback lookup below gets its
                // chance.
                e.fillInStackTrace();
            }
            if (pagedView == null) {
                try {
                    pagedView = XposedHelpers.findClass(FlymeLauncherHook.LAUNCHER_PACKAGE + ".AppsCustomizePagedView", loadPackageParam.classLoader);
                    pagedView = pagedView.getSuperclass().getSuperclass();
                } catch (Throwable e) {
                    XposedBridge.log(e);
                }
            }

            if (pagedView != null) {
                try {
                    XposedHelpers.findAndHookMethod(pagedView, "getCurrentPage", new XC_MethodHook() {
                        @Override
                        protected void afterHookedMethod(MethodHookParam methodHookParam) {
                            if (forceDefaultScreen) {
                                // For example, with a default of 2, page 0 reads as -1, page 2
                                // reads as 0, and any other page passes through unchanged.
                                int currentPage = (int) methodHookParam.getResult();
                                if (currentPage == 0) {
                                    methodHookParam.setResult(-1);
                                } else if (currentPage == defaultScreen) {
                                    methodHookParam.setResult(0);
                                }
                            }
                        }
                    });
                } catch (Throwable e) {
                    XposedBridge.log(e);
                }
            }
            // Runs once per applyHook call on each static int[] field that ReflectionHelper finds
            // on the target class. With a default of 1, the first two entries of each long-enough
            // array swap places.
            if (defaultScreen > 0) {
                for (String fieldName : ReflectionHelper.findFieldNamesByType(launcher, int[].class)) {
                    rotateIntArrayField(launcher, fieldName, defaultScreen);
                }
            }

        }
    }

}
