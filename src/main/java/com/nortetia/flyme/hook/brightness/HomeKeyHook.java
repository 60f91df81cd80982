/*
 * Hooks the system server's PhoneWindowManager so Home key gestures and the volume keys can run
 * configured actions in place of the stock handling. hookSystemPolicy loads one integer behavior
 * per gesture into behaviors, keyed by the gesture's position in keyNames. ShareManager listeners,
 * registered once the policy's init has finished, keep those values and volumeToBrightness
 * current. The Home hooks look up a behavior with getBehaviorFor and pass it through
 * dispatchAction to performAction, and they skip the stock method when the action reports itself
 * handled. Shared flags carry state between the hooks: touchActive from motion events, homePressed
 * during a short press, injectingHome during a re-entrant Home launch and homeConsumedPending
 * after the status bar is expanded.
 */
package com.nortetia.flyme.hook.brightness;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.UserHandle;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.StringUtils;
import com.nortetia.flyme.hook.systemui.ScreenshotServiceConnector;
import com.nortetia.flyme.xposed.HookEntrance;
import com.nortetia.remote.tools.policy.FlashLight;
import com.nortetia.remote.tools.policy.FlashLightFactory;
import com.nortetia.remote.tools.policy.ShareManager;
import com.nortetia.xzgzs.tools.utils.RecentTask;
import com.nortetia.xzgzs.tools.utils.Simulate;
import com.nortetia.xzgzs.tools.utils.WindowMoveHelper;

import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.util.ArrayList;
import java.util.List;

public class HomeKeyHook implements HookEntrance.LoadPackageHook, HookEntrance.ZygoteInitHook {

    /**
     * Order matters: each key's position is its index in behaviors, so index 0 is the single click
     * and index 6 is the single click expansion.
     */
    private static List<String> keyNames = new ArrayList<>();
    private XSharedPreferences prefs;
    /**
     * Created by the first getWindowMoveHelper call and reused by every later call, whatever
     * context and handler those pass.
     */
    private WindowMoveHelper moveHelper;

    private ScreenshotServiceConnector screenshotConnector;

    /**
     * True while the most recent motion event seen by the policy was ACTION_DOWN or ACTION_MOVE,
     * and cleared by any other action; it gates both volume-to-brightness and the single click
     * expansion.
     */
    protected boolean touchActive = false;
    public boolean shellFingerprint;
    public int fingerprintKeyCode;
    /**
     * Set only while handleShortPressOnHome runs, so launchHomeFromHotKey can tell a short press
     * from an up slide.
     */
    private boolean homePressed;

    private Object phoneWindowPolicy;
    private RecentTask recentTask;

    /**
     * True only while performAction itself calls launchHomeFromHotKey, so the hook on that method
     * lets the stock launch through instead of dispatching a second time.
     */
    private boolean injectingHome;
    /**
     * Set by the status bar action; interceptKeyBeforeQueueing then drops key events until the
     * next ACTION_UP.
     */
    private boolean homeConsumedPending;

    private boolean volumeToBrightness = false;

    /**
     * FLAG_ACTIVITY_NEW_TASK is added because the policy's context is not an activity context.
     */
    private void showBrightnessDialog(Context context) {
        Intent intent = new Intent("android.intent.action.SHOW_BRIGHTNESS_DIALOG");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Maps a keyNames index to a configured action number; hookSystemPolicy passes 0 as the parse
     * fallback and the listener passes -1.
     */
    private SparseIntArray behaviors = new SparseIntArray();

    /**
     * Goes through getWindowMoveHelper, so the first call also creates the shared helper.
     */
    public boolean isWindowMoved(Context context, Handler handler) {
        moveHelper = getWindowMoveHelper(context, handler);
        return moveHelper.isMoved();
    }

    static {
        keyNames.add(ConstUtils.HOME_SINGLE_CLICK);
        keyNames.add(ConstUtils.HOME_DOUBLE_CLICK);
        keyNames.add(ConstUtils.HOME_LONG_PRESS);
        keyNames.add(ConstUtils.HOME_UP_SLIDE);
        keyNames.add(ConstUtils.HOME_KEY_TOUCH_BEHAVIOR);
        keyNames.add(ConstUtils.HOME_DOUBLE_TOUCH_BEHAVIOR);
        keyNames.add(ConstUtils.HOME_SINGLE_CLICK_EXPANSION);
    }

    private ShareManager.ConfigListener homeSettingListener = new ShareManager.ConfigListener() {
        @Override
        public void onConfigChanged(Context context, String key, String value) {
            // Keys outside keyNames are ignored; indexOf gives the slot in behaviors.
            int index = keyNames.indexOf(key);
            if (index != -1) {
                int behavior = StringUtils.parseInt(value, -1);
                behaviors.put(index, behavior);

                // Reloading keeps the start-app package entries that performAction reads in step
                // with the new setting.
                prefs.reload();

                // Only the double click updates the policy right away: a positive action sets
                // mDoubleTapOnHomeBehavior to -1, and 0 or -1 sets it to 0, the same rule as the
                // readConfigurationDependentBehaviors hook. phoneWindowPolicy stays null until
                // that hook has run once.
                if (ConstUtils.HOME_DOUBLE_CLICK.equals(key)) {
                    if (phoneWindowPolicy != null) {
                        XposedHelpers.setIntField(phoneWindowPolicy, "mDoubleTapOnHomeBehavior", behavior <= 0 ? 0 : -1);
                    }
                }
            }
        }
    };

    /**
     * Tracks only the volume-to-brightness switch: the value "1" turns it on and any other value
     * turns it off.
     */
    private ShareManager.ConfigListener brightnessSettingListener = new ShareManager.ConfigListener() {

        @Override
        public void onConfigChanged(Context context, String key, String value) {
            if (ConstUtils.VOLUME_TO_BRIGHTNESS.equals(key)) {
                volumeToBrightness = "1".equals(value);
            }

        }
    };

    @Override
    public boolean shouldHook(XC_LoadPackage.LoadPackageParam lpparam, SharedPreferences prefs, Resources res) {
        // Only the system server process, whose package name is android, hosts PhoneWindowManager.
        return lpparam.packageName.equals("android");
    }

    /**
     * A stored value equal to stockBehavior is reported as 0, which means the stock handling is left
     * alone. With stockBehavior 2, a single click configured as 2 (home) returns 0, so the stock Home
     * runs instead of being injected again. Missing entries are 0.
     */
    public int getBehavior(int index, int stockBehavior) {
        int behavior = behaviors.get(index, 0);
        return behavior == stockBehavior ? 0 : behavior;
    }

    /**
     * A key not in keyNames gives index -1, which behaviors never holds, so the result is 0.
     */
    public int getBehaviorFor(String key, int stockBehavior) {
        return getBehavior(keyNames.indexOf(key), stockBehavior);
    }

    // 单例模式, 第一次执行时初始化helper实例
    protected WindowMoveHelper getWindowMoveHelper(Context context, Handler handler) {
        // Locking on the class object keeps two threads from each creating a helper.
        synchronized (WindowMoveHelper.class) {
            if (moveHelper == null) {
                moveHelper = new WindowMoveHelper(context, handler, null);
            }
        }
        return moveHelper;
    }

    @Override
    public void initHook(IXposedHookZygoteInit.StartupParam startupParam, SharedPreferences prefs, Resources res) {
        // Zygote init passes a null class loader and hookPackage passes the system server's
        // loader; both install the same hooks.
        hookSystemPolicy(null, prefs);
    }

    @Override
    public void hookPackage(XC_LoadPackage.LoadPackageParam lpparam, SharedPreferences prefs, Resources res) {
        hookSystemPolicy(lpparam.classLoader, prefs);
    }

    protected void hookSystemPolicy(ClassLoader loader, SharedPreferences prefs) {

        // The cast requires XSharedPreferences, since reload() is called on this field later.
        this.prefs = (XSharedPreferences) prefs;

        // Startup value only; brightnessSettingListener keeps it current afterwards.
        volumeToBrightness = prefs.getBoolean(ConstUtils.VOLUME_TO_BRIGHTNESS, false);

        for (int i = 0; i < keyNames.size(); i++) {
            // A missing key yields null here and 0 is passed as the fallback, so an unset gesture
            // keeps the stock handling.
            int behavior = StringUtils.parseInt(prefs.getString(keyNames.get(i), null), 0);
            behaviors.put(i, behavior);
        }
        // Both values are read by field name; if a field is missing, the lookup throws and the
        // remaining hooks below are never installed.
        Class<?> flymeFeatureClass = XposedHelpers.findClass("flyme.config.FlymeFeature", null);
        shellFingerprint = XposedHelpers.getStaticBooleanField(flymeFeatureClass, "SHELL_FINGERPRINT_KEY");
        fingerprintKeyCode = XposedHelpers.getStaticIntField(KeyEvent.class, "KEYCODE_FINGERPRINT");

        Class<?> windowStateClass = XposedHelpers.findClass("android.view.WindowManagerPolicy$WindowState", null);
        Class<?> phoneWindowManagerClass;
        // Below API 23 the policy class is under com.android.internal.policy.impl; from 23 on it
        // is under com.android.server.policy.
        if (Build.VERSION.SDK_INT < 23) {
            phoneWindowManagerClass = XposedHelpers.findClass("com.android.internal.policy.impl.PhoneWindowManager", loader);
        } else {
            phoneWindowManagerClass = XposedHelpers.findClass("com.android.server.policy.PhoneWindowManager", loader);
        }

        XposedHelpers.findAndHookMethod(phoneWindowManagerClass, "mzInterceptMotionBeforeQueueing",
                MotionEvent.class, int.class, new XC_MethodHook() {
                    @Override
                    protected void beforeHookedMethod(MethodHookParam param) {
                        // onTouch
                        MotionEvent ev = (MotionEvent) param.args[0];
                        // Example: DOWN or MOVE sets the flag, while UP or CANCEL clears it, so it
                        // is true only while the last event shows a finger on the screen.
                        touchActive = ev.getAction() == MotionEvent.ACTION_DOWN;
                        touchActive = touchActive || ev.getAction() == MotionEvent.ACTION_MOVE;
                    }
                });

        // hook PWM.init
        Class<?> iwmClass = XposedHelpers.findClass("android.view.IWindowManager", null);
        Class<?> wmfClass = XposedHelpers.findClass("android.view.WindowManagerPolicy$WindowManagerFuncs", null);
        XposedHelpers.findAndHookMethod(phoneWindowManagerClass, "init", Context.class, iwmClass, wmfClass,
                new XC_MethodHook() {
                    @Override
                    protected void afterHookedMethod(MethodHookParam param) {
                        // Runs after the stock init so that mContext and mHandler are already set.
                        // The screenshot connector survives repeated init calls, while recentTask
                        // is replaced each time.
                        Context context = (Context) XposedHelpers.getObjectField(param.thisObject, "mContext");

                        // register interception
                        ShareManager.getInstance(context).register(brightnessSettingListener);

                        Handler handler = (Handler) XposedHelpers.getObjectField(param.thisObject, "mHandler");
                        screenshotConnector = screenshotConnector == null ? new ScreenshotServiceConnector(context, handler) : screenshotConnector;
                        recentTask = new RecentTask(context, handler);

                        // register interception
                        ShareManager.getInstance(context).register(homeSettingListener);
                    }
                });

        // remember the policy and apply the configured double tap on Home behavior
        XposedHelpers.findAndHookMethod(phoneWindowManagerClass, "readConfigurationDependentBehaviors",
                new XC_MethodHook() {
                    @Override
                    protected void afterHookedMethod(MethodHookParam param) {
                        // Saving the policy lets homeSettingListener update
                        // mDoubleTapOnHomeBehavior later. A positive double click action writes -1
                        // and anything else writes 0; with stockBehavior 0, a stored 0 stays 0.
                        phoneWindowPolicy = param.thisObject;
                        int behavior = getBehaviorFor(ConstUtils.HOME_DOUBLE_CLICK, 0);
                        XposedHelpers.setIntField(param.thisObject, "mDoubleTapOnHomeBehavior", behavior > 0 ? -1 : 0);
                    }
                });

        XposedHelpers.findAndHookMethod(phoneWindowManagerClass, "interceptKeyBeforeDispatching",
                windowStateClass, KeyEvent.class, int.class, new XC_MethodHook() {
                    @Override
                    protected void beforeHookedMethod(MethodHookParam param) {
                        KeyEvent event = (KeyEvent) param.args[1];
                        int keyCode = event.getKeyCode();

                        // Volume keys become brightness keys only while a touch is in progress and
                        // the option is on. Example: pressing volume up with a finger down opens
                        // the dialog, and both DOWN and UP then reach the stock code as
                        // KEYCODE_BRIGHTNESS_UP.
                        if (touchActive && volumeToBrightness) {
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_VOLUME_DOWN: // 25
                                case KeyEvent.KEYCODE_VOLUME_UP: // 24

                                    Context context = (Context) XposedHelpers.getObjectField(param.thisObject, "mContext");

                                    // Only the DOWN event opens the dialog, so one press opens it
                                    // once.
                                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                        showBrightnessDialog(context);
                                    }

                                    XposedHelpers.setIntField(event, "mKeyCode", keyCode == KeyEvent.KEYCODE_VOLUME_UP ?
                                            KeyEvent.KEYCODE_BRIGHTNESS_UP : KeyEvent.KEYCODE_BRIGHTNESS_DOWN);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });

        XposedHelpers.findAndHookMethod(phoneWindowManagerClass, "interceptKeyBeforeQueueing",
                KeyEvent.class, int.class, new XC_MethodHook() {
                    @Override
                    protected void beforeHookedMethod(MethodHookParam param) {
                        // Key queueing is untouched unless the status bar action has run.
                        if (!homeConsumedPending) return;

                        KeyEvent ev = (KeyEvent) param.args[0];
                        // The UP event ends the pending state and clears mHomeConsumed on the
                        // policy, so the consumed state set for this press doesn't carry over.
                        if (ev.getAction() == KeyEvent.ACTION_UP) {
                            homeConsumedPending = false;
                            XposedHelpers.setBooleanField(param.thisObject, "mHomeConsumed", false);
                        }

                        // consume both DOWN and UP
                        param.setResult(0);
                    }
                });

        XposedHelpers.findAndHookMethod(phoneWindowManagerClass, "launchHomeFromHotKey", new XC_MethodHook() {
            @Override
            protected void beforeHookedMethod(MethodHookParam param) {
                // Returns early during performAction's own Home injection, so the stock launch
                // runs.
                if (injectingHome) return;

                int behavior;
                String key;
                // A short press, or any launch when the shell fingerprint flag is set, counts as a
                // single click; any other launch is treated as an up slide. The expansion action
                // replaces the single click only while a touch is in progress and the expansion
                // has a positive action.
                if (shellFingerprint || homePressed) {
                    boolean hasBehavior = touchActive && getBehaviorFor(ConstUtils.HOME_SINGLE_CLICK_EXPANSION, 0) > 0;
                    key = hasBehavior ? ConstUtils.HOME_SINGLE_CLICK_EXPANSION : ConstUtils.HOME_SINGLE_CLICK;

                    // Single click and up slide pass stockBehavior 2, so configuring Home (2)
                    // reports 0 and the stock launch runs. Example: a single click set to 4 gives
                    // behavior 4, performAction takes a screenshot and returns true, and the stock
                    // launch is skipped.
                    behavior = hasBehavior ? getBehaviorFor(ConstUtils.HOME_SINGLE_CLICK_EXPANSION, 0)
                            : getBehaviorFor(ConstUtils.HOME_SINGLE_CLICK, 2);
                } else {
                    key = ConstUtils.HOME_UP_SLIDE;
                    behavior = getBehaviorFor(ConstUtils.HOME_UP_SLIDE, 2);
                }

                // Also true for any behavior while the window is moved, because performAction
                // restores the window first.
                if (dispatchAction(param.thisObject, behavior, false, key)) {
                    // prevent Home from popping up
                    param.setResult(null);
                }
            }
        });

        XposedHelpers.findAndHookMethod(phoneWindowManagerClass, "handleDoubleTapOnHome", new XC_MethodHook() {
            @Override
            protected void beforeHookedMethod(MethodHookParam param) {
                // Here a stored 0 stays 0. When dispatchAction handles the action, mHomeConsumed
                // is set on the policy and the stock double-tap handling is skipped.
                int behavior = getBehaviorFor(ConstUtils.HOME_DOUBLE_CLICK, 0);
                if (dispatchAction(param.thisObject, behavior, false, ConstUtils.HOME_DOUBLE_CLICK)) {
                    XposedHelpers.setBooleanField(param.thisObject, "mHomeConsumed", true);
                    param.setResult(null);
                }
            }
        });

        XposedHelpers.findAndHookMethod(phoneWindowManagerClass, "handleShortPressOnHome", new XC_MethodHook() {
            @Override
            protected void beforeHookedMethod(MethodHookParam param) {
                // With a shell fingerprint the flag is never set, since launchHomeFromHotKey
                // already treats every launch as a single click.
                if (!shellFingerprint)
                    homePressed = true;
            }

            @Override
            protected void afterHookedMethod(MethodHookParam param) {
                // Cleared after the stock method returns, so only launches made inside the short
                // press see the flag.
                homePressed = false;
            }
        });
    }

    /**
     * Calls Simulate.back reflectively with the context and handler; windowState is not used.
     */
    protected void goBack(Object windowState, Context context, Handler handler) {
        XposedHelpers.callStaticMethod(Simulate.class, "back", context, handler);
    }

    /**
     * Maps an action number to its effect and returns whether the caller should skip the stock
     * handling. A moved window comes first: it is restored and true is returned for any action,
     * including 0. Numbers without a case, such as 0 or -1, return false.
     */
    public boolean performAction(int action, Object origin, Object windowState, Context context, Handler handler,
                                 String floatAction) {
        boolean handled = false;

        moveHelper = getWindowMoveHelper(context, handler);

        if (moveHelper.isMoved()) {
            moveHelper.windowNormalIfNeed();

            return true;
        }

        switch (action) {
            case 1: // back
                goBack(windowState, context, handler);
                handled = true;
                break;

            case 2: // home
                // The flag brackets the reflective call so that the launchHomeFromHotKey hook,
                // which this call re-enters, lets the stock launch run.
                injectingHome = true;
                XposedHelpers.callMethod(origin, "launchHomeFromHotKey");
                injectingHome = false;
                handled = true;
                break;

            case 3: // menu
                Simulate.menu(context, handler);
                handled = true;
                break;

            case 4: // screenshot
                screenshotConnector.takeScreenshot();
                handled = true;
                break;

            case 5: // status bar
                // Makes interceptKeyBeforeQueueing drop the following key events, whatever their
                // key code, until an ACTION_UP arrives.
                homeConsumedPending = true;
                Simulate.expandNotifications(context);
                handled = true;
                break;

            case 6: // move window
                moveHelper = getWindowMoveHelper(context, handler);
                moveHelper.windowMoveIfNeed();
                handled = true;
                break;

            case 7:
                // When the recent-task switch returns false, message 5 is sent to the handler
                // instead.
                if (!recentTask.recentL()) {
                    handler.sendEmptyMessage(5);
                }
                handled = true;
                break;

            case 8:
                if (!recentTask.recentR()) {
                    handler.sendEmptyMessage(5);
                }
                handled = true;
                break;

            case 9: // kill task
                Simulate.killTask(context, handler);
                handled = true;
                break;

            case 10: // lock
                // Marks homeKeySleep on the object passed as windowState before locking.
                XposedHelpers.setBooleanField(windowState, "homeKeySleep", true);
                Simulate.lockNow(context, handler);
                handled = true;
                break;

            case 11: // expand task
                Simulate.expandTask(context, handler);
                handled = true;
                break;
            case 12: // start app
                try {
                    // The package comes from the key floatAction + "_package"; for Home gestures,
                    // floatAction is the gesture's key name. A missing package is only logged and
                    // any failure is caught, yet the action still counts as handled.
                    prefs.reload();

                    String pkg = prefs.getString(floatAction + "_package", null);

                    if (pkg != null) {
                        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
                        UserHandle current = (UserHandle) XposedHelpers.
                                getStaticObjectField(UserHandle.class, "CURRENT_OR_SELF");
                        XposedHelpers.callMethod(context, "startActivityAsUser", intent, current);
                    } else {
                        XposedBridge.log("SmartTouchHook:pkg is null");
                    }
                } catch (Throwable t) {
                    XposedBridge.log(t);
                    t.printStackTrace();
                }
                handled = true;
                break;
            case 13: // flashlight
                // Toggles the flashlight only when it reports enabled: turning it off also
                // releases it, and turning it on calls init first. Handled is true either way.
                FlashLight flashLight = FlashLightFactory.getFlashLight(context, handler);
                Log.d("MZFlashLight", "getFlashLightSwitchEnabled()=" + flashLight.isEnabled());
                Log.d("MZFlashLight", "isFlashLightOn()=" + flashLight.isOn());
                if (flashLight.isEnabled()) {
                    if (flashLight.isOn()) {
                        flashLight.turnOff();
                        flashLight.release();
                    } else {
                        flashLight.init(context, handler);
                        flashLight.turnOn();
                    }
                }
                handled = true;
                break;
            case 14: // full screenshot
                screenshotConnector.takeScreenshot(true);
                handled = true;
                break;
        }

        return handled;
    }

    /**
     * Reads the handler, context and window state from the policy by field name, then calls
     * performAction. With fingerprint true, the object in field pw is passed as origin and the
     * policy as windowState, and the context comes from pw. Otherwise the policy is origin, mzPw
     * is windowState and the policy's mContext is used. Both calls in this class pass false.
     */
    protected boolean dispatchAction(Object origin, int action, boolean fingerprint, String floatAction) {
        boolean handled;

        if (fingerprint) {
            Handler handler = (Handler) XposedHelpers.getObjectField(origin, "mHandler");
            Object windowState = XposedHelpers.getObjectField(origin, "pw");
            Context context = (Context) XposedHelpers.getObjectField(windowState, "mContext");

            handled = performAction(action, windowState, origin, context, handler, floatAction);
        } else {
            Handler handler = (Handler) XposedHelpers.getObjectField(origin, "mHandler");
            Context context = (Context) XposedHelpers.getObjectField(origin, "mContext");

            handled = performAction(action, origin, XposedHelpers.getObjectField(origin, "mzPw"), context, handler, floatAction);
        }

        return handled;
    }
}
