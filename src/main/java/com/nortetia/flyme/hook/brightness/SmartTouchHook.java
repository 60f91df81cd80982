/*
 * Hooks the SystemUI SmartTouch floating button so its gestures can run configured actions instead
 * of the stock ones, but only when the float action option is on. hookPackage loads one integer
 * behavior per gesture into behaviors, keyed by position in floatKeyNames. A ShareManager
 * listener, registered when the button is shown and removed on destroy, keeps those values
 * current. The processUserGesture hook uses the gesture's enum ordinal as that index and, for a
 * nonzero behavior, calls performAction and skips the stock handling. The onSettingsChange hook
 * and the listener together keep SmartTouch's behavior_doubleclick field in step with the double
 * click setting.
 */
package com.nortetia.flyme.hook.brightness;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.UserHandle;
import android.util.Log;
import android.util.SparseIntArray;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.StringUtils;
import com.nortetia.flyme.hook.systemui.ScreenshotServiceConnector;
import com.nortetia.flyme.xposed.HookEntrance;
import com.nortetia.remote.tools.policy.FlashLight;
import com.nortetia.remote.tools.policy.FlashLightFactory;
import com.nortetia.remote.tools.policy.ShareManager;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.util.ArrayList;
import java.util.List;

public class SmartTouchHook implements HookEntrance.LoadPackageHook {

	/**
	 * Order must follow the ordinal order of TargetViewHelper$UserGesture, since
	 * processUserGesture uses the ordinal as the index: left slide is 0 and double click is 5.
	 */
	private static List<String> floatKeyNames = new ArrayList<>();

	private SparseIntArray behaviors = new SparseIntArray();
	private static String smartTouchPackage = "com.flyme.systemui.smarttouch";
	/**
	 * Resolved on the first start-app action and reused afterwards.
	 */
	private UserHandle currentUser;
	/**
	 * The Simulate class from the SmartTouch package, whose static methods carry out most actions
	 * by reflection.
	 */
	private Class<?> simulateClass;
	private ScreenshotServiceConnector screenshotConnector;

	/**
	 * Both are captured by the onSettingsChange hook: the SmartTouch instance and its stock
	 * behavior_doubleclick value, which the listener writes back.
	 */
	private Object smartTouch;
	private int doubleClickBehavior;

	private XSharedPreferences prefs;

	static {

		floatKeyNames.add(ConstUtils.FLOAT_LEFT_SLIDE);
		floatKeyNames.add(ConstUtils.FLOAT_RIGHT_SLIDE);
		floatKeyNames.add(ConstUtils.FLOAT_UP_SLIDE);
		floatKeyNames.add(ConstUtils.FLOAT_DOWN_SLIDE);
		floatKeyNames.add(ConstUtils.FLOAT_SINGLE_CLICK);
		floatKeyNames.add(ConstUtils.FLOAT_DOUBLE_CLICK);

	}

	@Override
	public boolean shouldHook(XC_LoadPackage.LoadPackageParam lpparam, SharedPreferences prefs, Resources res) {
		// Hooks only SystemUI, and only when FLOAT_ACTION_CHANGE is enabled in the preferences at
		// load time.
		return ConstUtils.SYSTEM_UI_PACKAGE_NAME.equals(lpparam.packageName)
				&& prefs.getBoolean(ConstUtils.FLOAT_ACTION_CHANGE,false);
	}
	
	private ShareManager.ConfigListener shareListener = new ShareManager.ConfigListener() {
		
		@Override
		public void onConfigChanged(Context context, String key, String value) {
			// Keys outside floatKeyNames return before the preferences are reloaded.
			int index = floatKeyNames.indexOf(key);
			if(index == -1) {
				return;
			}
			
			prefs.reload();
			
			// A value that doesn't parse is stored as -1; processUserGesture treats any nonzero
			// value as configured, and performAction has no case for -1.
			int behavior = StringUtils.parseInt(value, -1);
			behaviors.put(index, behavior);
			
			if(key.equals(ConstUtils.FLOAT_DOUBLE_CLICK)) {
				
				// Going back to 0 or 1 restores the stock double click value saved in
				// onSettingsChange; smartTouch is set only once that hook has run.
				if(behavior == 0 || behavior == 1) {
					XposedHelpers.setObjectField(smartTouch, "behavior_doubleclick", doubleClickBehavior);
				}
			}
		}
	};

	/**
	 * Uses the same action numbers as HomeKeyHook.performAction, but returns nothing, leaves moved
	 * windows to the caller and does nothing for unknown numbers.
	 */
	public void performAction(int action, Object smartTouch, Context context, Handler handler, String floatAction) {
		final int WINDOW_BACK = 1;
		final int WINDOW_HOME = 2;
		final int WINDOW_MENU = 3;
		final int WINDOW_SCREENSHOT = 4;
		final int WINDOW_STATUS = 5;
		final int WINDOW_MOVE = 6;
		final int WINDOW_R_TASK = 7;
		final int WINDOW_L_TASK = 8;
		final int WINDOW_KILL_TASK = 9;
		final int WINDOW_LOCK = 10;
		final int WINDOW_EX_TASK = 11;
		final int WINDOW_START_APP = 12;
		final int FLYME_FLASHLIGHT = 13;
		final int WINDOW_FULL_SCREENSHOT = 14;

		switch (action) {
			case WINDOW_BACK:
				XposedHelpers.callStaticMethod(simulateClass, "back", context, handler);
				break;

			case WINDOW_HOME:
				XposedHelpers.callStaticMethod(simulateClass, "toHome", context, handler);
				break;

			case WINDOW_MENU:
				XposedHelpers.callStaticMethod(simulateClass, "menu", context, handler);
				break;

			case WINDOW_SCREENSHOT:
				// Relies on screenshotConnector, which the gesture hook creates before calling
				// this method.
				screenshotConnector.takeScreenshot();
				break;

			case WINDOW_STATUS:
				XposedHelpers.callStaticMethod(simulateClass, "expandNotifications", context);
				break;

			case WINDOW_MOVE:
				Object moveHelper = XposedHelpers.getObjectField(smartTouch, "moveHelper");
				XposedHelpers.callMethod(moveHelper, "windowMoveIfNeed");
				break;

			case WINDOW_R_TASK:
			case WINDOW_L_TASK:
				Object recentTask = XposedHelpers.getObjectField(smartTouch, "recentTask");
				// Action 7 calls recentL and action 8 calls recentR; a false result sends message
				// 5 to the handler.
				boolean handled = (Boolean) XposedHelpers.callMethod(recentTask, action == WINDOW_R_TASK ? "recentL" : "recentR");
				if (!handled) {
					handler.sendEmptyMessage(5);
				}
				break;

			case WINDOW_KILL_TASK:
				XposedHelpers.callStaticMethod(simulateClass, "killTask", context, handler);
				break;

			case WINDOW_LOCK:
				XposedHelpers.callStaticMethod(simulateClass, "lockNow", context, handler);
				break;

			case WINDOW_EX_TASK:
				XposedHelpers.callStaticMethod(simulateClass, "expandTask", context, handler);
				break;
            case WINDOW_START_APP:
                try {
                	// Reloads first so that a package chosen after startup is seen. A missing
                	// package is only logged, and exceptions are caught and logged.
                	prefs.reload();
                    String pkg = prefs.getString(floatAction + "_package" , null);

                    if (pkg != null) {
                        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
                        currentUser = currentUser != null ? currentUser : (UserHandle) XposedHelpers.
                                getStaticObjectField(UserHandle.class, "CURRENT_OR_SELF");
                        XposedHelpers.callMethod(context, "startActivityAsUser", intent, currentUser);
                    } else {
                        XposedBridge.log("SmartTouchHook:pkg is null");
                    }
                } catch (Throwable t) {
                    XposedBridge.log(t);
                    t.printStackTrace();
                }
                break;
            case FLYME_FLASHLIGHT:
                // Same toggle as in HomeKeyHook: it acts only when the flashlight reports enabled.
                FlashLight flashLight = FlashLightFactory.getFlashLight(context,handler);
                Log.d("MZFlashLight","getFlashLightSwitchEnabled()="+flashLight.isEnabled());
                Log.d("MZFlashLight","isFlashLightOn()="+flashLight.isOn());
                if (flashLight.isEnabled()) {
                    if (flashLight.isOn()) {
                        flashLight.turnOff();
                        flashLight.release();
                    }else{
                        flashLight.init(context,handler);
                        flashLight.turnOn();
                    }
                }
                break;
			case WINDOW_FULL_SCREENSHOT:
				screenshotConnector.takeScreenshot(true);
				break;
			default:
				break;
		}

	}

	@Override
	public void hookPackage(XC_LoadPackage.LoadPackageParam lpparam, SharedPreferences prefs, Resources res) {
		this.prefs = (XSharedPreferences) prefs;

		// Classes are resolved against SystemUI's class loader, and behaviors are loaded before
		// the hooks so the first gesture sees them.
		Class<?> smartTouchClass = XposedHelpers.findClass(smartTouchPackage + ".SmartTouch", lpparam.classLoader);
		simulateClass = XposedHelpers.findClass(smartTouchPackage + ".Simulate", lpparam.classLoader);

		for (int i = 0; i < floatKeyNames.size(); i++) {
			int behavior = StringUtils.parseInt(prefs.getString(floatKeyNames.get(i), null), 0);
			behaviors.put(i, behavior);
		}

		// Registration follows the button's lifetime: showSmartTouch registers the listener and
		// destroy removes it.
		XposedHelpers.findAndHookMethod(smartTouchClass, "destroy", new XC_MethodHook() {
			@Override
			protected void afterHookedMethod(MethodHookParam param) throws Throwable {
				ShareManager.getInstance((Context) XposedHelpers.getObjectField(param.thisObject, "context"))
					.unregister(shareListener);
			}
		});
		
		XposedHelpers.findAndHookMethod(smartTouchClass, "showSmartTouch", new XC_MethodHook() {
			@Override
			protected void afterHookedMethod(MethodHookParam param) throws Throwable {
				ShareManager.getInstance((Context) XposedHelpers.getObjectField(param.thisObject, "context"))
					.register(shareListener);
			}
		});
		
		XposedHelpers.findAndHookMethod(smartTouchClass, "onSettingsChange", new XC_MethodHook() {
			@Override
			protected void afterHookedMethod(MethodHookParam param) throws Throwable {
				// index 5 is FLOAT_DOUBLE_CLICK
				int behavior = behaviors.get(5, 0);
				
				// Saves the instance and its stock value after SmartTouch reloads its settings.
				// Example: with a stock 0 and a configured 4 the field becomes 1, while a
				// configured 0 or 1 leaves it as is.
				smartTouch = param.thisObject;
				doubleClickBehavior = XposedHelpers.getIntField(smartTouch, "behavior_doubleclick");
				if (doubleClickBehavior == 0 && behavior != 0 && behavior != 1) {
					XposedHelpers.setObjectField(smartTouch,"behavior_doubleclick", 1);
				}
			}
		});

		final Class<?> targetViewHelperClass = XposedHelpers.findClass(smartTouchPackage + ".TargetViewHelper", lpparam.classLoader);
		String userGestureClass = smartTouchPackage + ".TargetViewHelper$UserGesture";
		XposedHelpers.findAndHookMethod(targetViewHelperClass, "processUserGesture", XposedHelpers.findClass(userGestureClass, lpparam.classLoader),
				new XC_MethodHook() {
					@Override
					protected void beforeHookedMethod(MethodHookParam param) {
						Enum<?> gesture = (Enum<?>) param.args[0];
						if (gesture.ordinal() == -1) {
							return;
						}

						Object targetViewHelper = param.thisObject;
						
						int gestureIndex = gesture.ordinal();
						// Only indices 0 to 5 are ever stored, so any later gesture reads 0 and
						// keeps the stock handling. A nonzero value therefore also keeps
						// floatKeyNames.get(gestureIndex) in range.
						int behavior = behaviors.get(gestureIndex, 0);
						if (behavior == 0) {
							return;
						}

						// haveDeal is set on the helper and the result is set to null, so the
						// stock body doesn't run for a configured gesture, whether the window was
						// moved or not.
						XposedHelpers.setBooleanField(targetViewHelper, "haveDeal", true);

						Object moveHelper = XposedHelpers.getObjectField(targetViewHelper, "moveHelper");
						boolean windowMoved = (Boolean) XposedHelpers.callMethod(moveHelper, "isMoved");

						// a moved window is restored instead of running the configured action
						if (windowMoved) {
							XposedHelpers.callMethod(moveHelper, "windowNormalIfNeed");
						} else {
							Context context = (Context) XposedHelpers.getObjectField(targetViewHelper, "context");
							Handler handler = (Handler) XposedHelpers.getObjectField(targetViewHelper, "handler");
							// The connector is created from the helper's context and handler on
							// the first handled gesture, then reused.
							screenshotConnector = screenshotConnector == null ? new ScreenshotServiceConnector(context, handler) : screenshotConnector;
							performAction(behavior, targetViewHelper, context, handler, floatKeyNames.get(gestureIndex));
						}
						param.setResult(null);
					}
				}
		);
	}
}
