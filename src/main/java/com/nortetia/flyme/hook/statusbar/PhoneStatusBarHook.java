/*
 * Hooks the SystemUI phone status bar view class in two ways. After the view inflates, it creates
 * and registers a CallerFlashLight configured from preferences read once in applyHook. It also
 * intercepts doScrollBack so that two scroll-backs within the system double-tap timeout lock the
 * screen. The pending flag, the replay Runnable and its Handler are fields shared between hook
 * calls. The replay calls doScrollBack again with scrollInProgress set, so that the hook lets that
 * call through to the original method.
 */
package com.nortetia.flyme.hook.statusbar;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.hook.systemui.HookLoader;
import com.nortetia.flyme.xposed.HookEntrance;
import com.nortetia.remote.tools.policy.CallerFlashLight;
import com.nortetia.xzgzs.tools.utils.Simulate;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

public class PhoneStatusBarHook implements HookEntrance.HookHandler {
    private XSharedPreferences sharedPrefs;
    private CallerFlashLight flashLight;

    /**
     * Taken once from ViewConfiguration in applyHook, in milliseconds, and used as the delay
     * before a lone scroll-back is replayed.
     */
    private int doubleTapTimeout;
    /**
     * True from a first scroll-back until either a second one arrives or the replay runs.
     */
    private boolean pendingLock = false;
    /**
     * Set only while the replay re-invokes doScrollBack, so the before-hook steps aside and the
     * original method runs.
     */
    private boolean scrollInProgress = false;
    /**
     * Kept together with the replay Runnable so that a second scroll-back can cancel the scheduled
     * replay.
     */
    private Handler replayHandler;
    private Runnable replay;

    @Override
    public String getTargetName() {
        return HookLoader.systemUiPhonePrefix + "PhoneStatusBarView";
    }

    @Override
    public void applyHook(final Class<?> clazz, XC_LoadPackage.LoadPackageParam lpparam, SharedPreferences prefs, Resources res) {
        // Defaults are disabled, 0 delay, 800 interval and pocket detection on. The values are
        // captured in finals here, so preference changes made after applyHook do not reach flash
        // lights created later.
        final boolean flashLightOpen = prefs.getBoolean(ConstUtils.CALLER_FLASH_LIGHT_OPEN, false);
        final int delay = prefs.getInt(ConstUtils.CALLER_FLASH_LIGHT_DELAY, 0);
        final int interval = prefs.getInt(ConstUtils.CALLER_FLASH_LIGHT_INTERVAL, 800);
        final boolean pocketDetect = prefs.getBoolean(ConstUtils.CALLER_POCKET_DETECTION, true);

        // Looked up with a null class loader and called by reflection; the boxed result is unboxed
        // into the int field.
        final Class<?> viewConfigurationClass = XposedHelpers.findClass("android.view.ViewConfiguration", null);
        doubleTapTimeout = (Integer) XposedHelpers.callStaticMethod(viewConfigurationClass, "getDoubleTapTimeout");

        // Fails with ClassCastException if the passed preferences are not XSharedPreferences; the
        // double-lock switch is read through this field on every scroll-back.
        sharedPrefs = (XSharedPreferences) prefs;
        XposedHelpers.findAndHookMethod(clazz, "onFinishInflate", new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam param) {
                ViewGroup container = (ViewGroup) param.thisObject;
                // Each inflation creates a new flash light, with a Handler bound to the looper of
                // the thread running onFinishInflate.
                flashLight = new CallerFlashLight(container.getContext(), new Handler());
                flashLight.setEnabled(flashLightOpen);
                flashLight.setDelay(delay);
                flashLight.setInterval(interval);
                flashLight.setPocketMode(pocketDetect);
                // Registered only after every setting is applied.
                flashLight.register();
            }
        });

        // A second scroll-back within the double-tap timeout locks the screen; a single one is replayed afterwards
        XposedHelpers.findAndHookMethod(clazz, "doScrollBack", new XC_MethodHook() {
            @Override
            protected void beforeHookedMethod(final MethodHookParam param) {
                // The replayed call reaches this point with the flag set and runs unmodified.
                if (scrollInProgress) {
                    return;
                }
                if (sharedPrefs.getBoolean(ConstUtils.SB_DOUBLE_LOCK, false)) {
                    if (pendingLock) {
                        pendingLock = false;
                        // The first scroll-back is not replayed once the lock is due.
                        replayHandler.removeCallbacks(replay);
                        final Context ctx = ((View) param.thisObject).getContext();
                        // The lock runs 100 ms after the second scroll-back, on a new Handler
                        // bound to the calling thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Simulate.lockNow(ctx, null);
                            }
                        }, 100);
                    } else {
                        // First scroll-back: if the timeout were 300 ms and a second arrives at
                        // 200 ms, the replay is cancelled and the screen locks; if none arrives,
                        // the replay runs the original collapse at 300 ms.
                        pendingLock = true;
                        (replayHandler = new Handler()).postDelayed(replay = new Runnable() {
                            @Override
                            public void run() {
                                scrollInProgress = true;
                                pendingLock = false;
                                XposedHelpers.callMethod(param.thisObject, "doScrollBack");
                                scrollInProgress = false;
                            }
                        }, doubleTapTimeout);
                    }
                    // Skips the original doScrollBack in both branches; only the replay or the
                    // lock acts later.
                    param.setResult(null);
                } else {
                    // With the switch off, any half-finished double tap is forgotten so it cannot
                    // combine with a later one.
                    pendingLock = false;
                }
            }
        });
    }
}
