/*
 * Extends the base home-key hooks on MzPhoneWindowManager so that a long press, single click,
 * fingerprint touch and double touch on the home key run configured actions through
 * dispatchAction. The hooks installed in hookSystemPolicy share this instance's flags. The
 * sendEvent hook swallows BACK while a touch is armed and sets homeIntercepted, which the
 * after-callback of interceptFingerTouchKey reads to choose between an immediate action and one
 * delayed by doubleTapTimeout. goBack sets injecting around its own sendEvent calls so that hook
 * lets them through. Nothing is hooked when the home-action preference is off.
 */
package com.nortetia.flyme.hook.brightness;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;

import com.nortetia.flyme.common.utils.ConstUtils;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

public class HomeKeyTouchHook extends HomeKeyHook {

    /** Home key touch handling state. */
    private boolean injecting;           // true while we're injecting KEYCODE_BACK
    private boolean touchArmed;          // set when a fingerprint touch on the home key is to be handled
    private boolean homeIntercepted;     // set when the back event was swallowed while armed
    private boolean pendingSingleClick;  // single-touch action waiting for a possible second touch
    private boolean cancelled;           // suppresses double-touch handling
    private int     doubleTapTimeout;    // cached at hook install time
    /** Extracted class handle shared with HomeDoubleClickHook subclass. */
    Class<?> windowManagerClass;

    @Override
    protected void hookSystemPolicy(ClassLoader classLoader, SharedPreferences preferences) {
        // The check comes before the super call, so when the preference is off neither the base
        // hooks nor these are installed, and windowManagerClass stays null.
        if (!preferences.getBoolean(ConstUtils.HOME_ACTION_CHANGE, false)) {
            return;
        }
        super.hookSystemPolicy(classLoader, preferences);
        // Read once in the hooking process. If DoubleTapTimeoutHook is active there, this already
        // returns the stored preference value.
        doubleTapTimeout = (Integer) XposedHelpers.callStaticMethod(
                XposedHelpers.findClass("android.view.ViewConfiguration", null), "getDoubleTapTimeout");

        // The policy class moved from com.android.internal.policy.impl to
        // com.android.server.policy starting with API 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            windowManagerClass = XposedHelpers.findClass("com.android.internal.policy.impl.MzPhoneWindowManager", classLoader);
        } else {
            windowManagerClass = XposedHelpers.findClass("com.android.server.policy.MzPhoneWindowManager", classLoader);
        }

        // Hook 1: HandleLongPressOnHome(int, KeyEvent)
        // Runs the configured HOME_LONG_PRESS action instead of the original one.
        XposedHelpers.findAndHookMethod(windowManagerClass,
                "HandleLongPressOnHome", new Object[]{int.class, KeyEvent.class, new XC_MethodHook() {
                    @Override
                    protected void beforeHookedMethod(MethodHookParam param) {
                        int longPressBehavior = getBehaviorFor(ConstUtils.HOME_LONG_PRESS, 0);
                        // The configured action replaces stock handling only when power save is
                        // off, the first argument equals 3 and the event carries FLAG_LONG_PRESS.
                        // Any other call falls through to the original method.
                        if (XposedHelpers.getBooleanField(param.thisObject, "mPowerSaveMode")) return;
                        int eventFlags = (int) param.args[0];
                        KeyEvent keyEvent = (KeyEvent) param.args[1];
                        if (eventFlags != 3) return;
                        if ((keyEvent.getFlags() & KeyEvent.FLAG_LONG_PRESS) == 0) return;
                        // When fingerprint handling is on, the finger touch is marked consumed
                        // before the action is dispatched, whether or not dispatch succeeds.
                        if (shellFingerprint) {
                            XposedHelpers.setObjectField(param.thisObject, "fingerTouchConsumed", true);
                        }
                        if (dispatchAction(param.thisObject, longPressBehavior, true, ConstUtils.HOME_LONG_PRESS)) {
                            Object pw = XposedHelpers.getObjectField(param.thisObject, "pw");
                            XposedHelpers.setBooleanField(pw, "mHomeConsumed", true);
                            // A result of 1 skips the original method.
                            param.setResult(1);
                        }
                    }
                }});

        // Hook 2: sendEvent(int keyCode, int action, int flags)
        // With fingerprint handling the back event is swallowed while a touch is armed;
        // otherwise the single-click (or key touch) action is run.
        XposedHelpers.findAndHookMethod(windowManagerClass, "sendEvent",
                new Object[]{int.class, int.class, int.class, new XC_MethodHook() {
                    @Override
                    protected void beforeHookedMethod(MethodHookParam param) {
                        // Lets goBack's own BACK events reach the original method untouched.
                        if (injecting) return;
                        int keycode = (int) param.args[0];
                        if (keycode != KeyEvent.KEYCODE_BACK) return;

                        // During an armed fingerprint touch, BACK is dropped and recorded. The
                        // after-callback of interceptFingerTouchKey acts only if this happened
                        // during that call.
                        if (shellFingerprint) {
                            if (touchArmed) {
                                homeIntercepted = true;
                                param.setResult(null);
                            }
                            return;  // fall through to stock for everything else
                        }

                        // Single click defaults to behavior 1. While touchActive is set and a
                        // key-touch behavior above zero is configured, that behavior and its key
                        // are used instead.
                        int singleClickBehavior = getBehaviorFor(ConstUtils.HOME_SINGLE_CLICK, 1);
                        String key = ConstUtils.HOME_SINGLE_CLICK;
                        if (touchActive && getBehaviorFor(ConstUtils.HOME_KEY_TOUCH_BEHAVIOR, 0) > 0) {
                            singleClickBehavior = getBehaviorFor(ConstUtils.HOME_KEY_TOUCH_BEHAVIOR, 0);
                            key = ConstUtils.HOME_KEY_TOUCH_BEHAVIOR;
                        }
                        Handler mHandler = (Handler) XposedHelpers.getObjectField(param.thisObject, "mHandler");
                        Object pw = XposedHelpers.getObjectField(param.thisObject, "pw");
                        Context mContext = (Context) XposedHelpers.getObjectField(pw, "mContext");

                        // Behavior 0 with the window not moved leaves the stock sendEvent in
                        // place.
                        if (singleClickBehavior == 0 && !isWindowMoved(mContext, mHandler)) return;

                        int action = (int) param.args[1];
                        // Only ACTION_UP dispatches an action. Once past the early returns, the
                        // original sendEvent is skipped for both down and up, whether or not
                        // dispatch succeeded.
                        if (action == KeyEvent.ACTION_UP && dispatchAction(param.thisObject, singleClickBehavior, true, key)) {
                            param.setResult(null);
                        }
                        param.setResult(null);
                    }
                }});

        // Hook 3: interceptFingerTouchKey(int keycode, boolean isScreenOn)
        // A touch runs HOME_KEY_TOUCH_BEHAVIOR after doubleTapTimeout unless a second touch
        // arrives first, which runs HOME_DOUBLE_TOUCH_BEHAVIOR instead.
        XposedHelpers.findAndHookMethod(windowManagerClass,
                "interceptFingerTouchKey", new Object[]{int.class, boolean.class, new XC_MethodHook() {
                    // These two fields live on the hook instance. The before-callback stores them,
                    // the after-callback reads them, and the delayed Runnable reads touchBehavior
                    // when it runs.
                    private int touchBehavior;
                    private int doubleTouchBehavior;

                    @Override
                    protected void beforeHookedMethod(MethodHookParam param) {
                        // Both flags are cleared on every call, so a BACK swallowed during an
                        // earlier call cannot trigger the after-callback.
                        touchArmed = false;
                        homeIntercepted = false;
                        int keyCode = (int) param.args[0];
                        touchBehavior = getBehaviorFor(ConstUtils.HOME_KEY_TOUCH_BEHAVIOR, 1);
                        Handler mHandler = (Handler) XposedHelpers.getObjectField(param.thisObject, "mHandler");
                        Object pw = XposedHelpers.getObjectField(param.thisObject, "pw");
                        Context mContext = (Context) XposedHelpers.getObjectField(pw, "mContext");

                        // Arming applies only to the fingerprint key code. A configured double
                        // touch arms straight away. Otherwise arming needs a moved window or a
                        // non-zero touch behavior.
                        if (shellFingerprint && keyCode == fingerprintKeyCode) {
                            doubleTouchBehavior = getBehaviorFor(ConstUtils.HOME_DOUBLE_TOUCH_BEHAVIOR, 0);
                            if (doubleTouchBehavior > 0 && !cancelled) {
                                touchArmed = true;
                                return;
                            }
                            if (isWindowMoved(mContext, mHandler) || touchBehavior != 0) {
                                touchArmed = true;
                            }
                        }
                    }

                    @Override
                    protected void afterHookedMethod(MethodHookParam param) {
                        // Nothing happens unless the touch was armed and a BACK was actually
                        // swallowed during the original call.
                        if (!homeIntercepted || !touchArmed) return;

                        // Example: with a double-touch behavior of 2, a second touch inside the
                        // timeout finds pendingSingleClick true, so shouldDouble is true and
                        // behavior 2 runs at once. With a double-touch behavior of 0, every touch
                        // runs the touch behavior immediately.
                        if (cancelled || pendingSingleClick || doubleTouchBehavior <= 0) {
                            boolean shouldDouble = !cancelled && pendingSingleClick && doubleTouchBehavior > 0;
                            // State is cleared before dispatching, which also clears
                            // pendingSingleClick so any queued Runnable does nothing.
                            resetTouchState();
                            if (dispatchAction(param.thisObject,
                                    shouldDouble ? doubleTouchBehavior : touchBehavior, true,
                                    shouldDouble ? ConstUtils.HOME_DOUBLE_TOUCH_BEHAVIOR : ConstUtils.HOME_KEY_TOUCH_BEHAVIOR)) {
                                param.setResult(null);
                            }
                            return;
                        }

                        // First touch with a double touch configured: the single-touch action is
                        // queued. With a timeout of 300 it runs 300 ms later, unless a second
                        // touch resets pendingSingleClick first.
                        pendingSingleClick = true;
                        final Object target = param.thisObject;
                        Handler mHandler = (Handler) XposedHelpers.getObjectField(param.thisObject, "mHandler");
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (pendingSingleClick) {
                                    resetTouchState();
                                    dispatchAction(target,
                                            (touchBehavior == 0 ? 1 : touchBehavior), true, ConstUtils.HOME_KEY_TOUCH_BEHAVIOR);
                                }
                            }
                        }, doubleTapTimeout);
                        // The original result is suppressed while the decision is pending.
                        param.setResult(null);
                    }

                    // Returns all four shared flags to idle so the next touch starts fresh.
                    private void resetTouchState() {
                        touchArmed = false;
                        homeIntercepted = false;
                        pendingSingleClick = false;
                        cancelled = false;
                    }
                }});
    }

    /**
     * Overrides the base back action with a down and up pair sent through the window manager's own
     * sendEvent.
     */
    @Override
    protected void goBack(final Object mWindowManager, Context context, Handler mHandler) {
        // Sends down then up while the flag is set, so the sendEvent hook lets both
        // through.
        injecting = true;
        XposedHelpers.callMethod(mWindowManager, "sendEvent",
                KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_DOWN, 0);
        XposedHelpers.callMethod(mWindowManager, "sendEvent",
                KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_UP, 0);
        injecting = false;
    }
}
