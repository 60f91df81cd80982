/*
 * Static helpers that imitate user actions. They inject back and menu key presses, expand the
 * notification panel, toggle recents by broadcast, force-stop the top app unless it is the home
 * activity, and put the device to sleep. The two key helpers post their work to the given handler,
 * so injection happens on that handler's thread, while the rest run on the caller's thread.
 * expandNotifications and killTask print caught exceptions, and lockNow discards them.
 */
package com.nortetia.xzgzs.tools.utils;

import android.app.ActivityManager;
import android.app.StatusBarManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.UserHandle;
import android.view.InputDevice;
import android.view.KeyEvent;

public class Simulate {
    public static void back(Context context,Handler handler) {
        handler.post(new Runnable() {
            public void run() {
                // Down and up are separate events with the same key code. Both have repeat 0, no
                // meta state, device id -1, FLAG_FROM_SYSTEM and keyboard source.
                KeyEvent downEvent = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0, 0, -1, 0, KeyEvent.FLAG_FROM_SYSTEM, InputDevice.SOURCE_KEYBOARD);
                KeyEvent upEvent = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0, 0, -1, 0, KeyEvent.FLAG_FROM_SYSTEM, InputDevice.SOURCE_KEYBOARD);
                // Mode 0 is passed for both events, and the down event goes first so the pair
                // reads as one press.
                InputManager.getInstance().injectInputEvent(downEvent, 0);
                InputManager.getInstance().injectInputEvent(upEvent, 0);
            }
        });
    }

    public static void expandNotifications(Context context) {
        StatusBarManager statusbar = (StatusBarManager) context
                .getSystemService(Context.STATUS_BAR_SERVICE);
        try {
            // Any failure is printed, and the method returns normally.
            statusbar.expandNotificationsPanel();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void expandTask(Context context, Handler handler) {
                // Sent as the current user; nothing is posted to the handler.
                Intent intent =new Intent("com.android.systemui.recents.TOGGLE_RECENTS");
                context.sendBroadcastAsUser(intent, UserHandle.CURRENT);
    }
    public static void killTask(Context context, Handler handler) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Takes the single top running task. An empty result or an unresolved home activity
            // throws, and the catch below prints it.
            ActivityManager.RunningTaskInfo runningTaskInfo = am.getRunningTasks(1).get(0);
            ActivityInfo home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                    .resolveActivityInfo(context.getPackageManager(), 0);
            String packageName = runningTaskInfo.baseActivity.getPackageName();
            String className = runningTaskInfo.baseActivity.getClassName();
            // Only the exact home activity is spared. Any other top task, even another activity in
            // the home package, has its whole package force-stopped.
            if (!packageName.equals(home.packageName)
                    || !className.equals(home.name)) {
                am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                am.forceStopPackage(packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void lockNow(Context context, Handler handler) {
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // Passes the current uptime as the sleep time; any failure is silently ignored.
            pm.goToSleep(SystemClock.uptimeMillis());

        } catch (Exception e) {
        }
    }
    public static void menu(Context context, Handler handler) {
            handler.post(new Runnable() {
                public void run() {
                    // Unlike back, the up event is built only after the down event is injected, so
                    // its timestamp can be slightly later.
                    KeyEvent downEvent = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, 0, 0, -1, 0, KeyEvent.FLAG_FROM_SYSTEM, InputDevice.SOURCE_KEYBOARD);
                    InputManager.getInstance().injectInputEvent(downEvent, 0);
                    KeyEvent upEvent = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU, 0, 0, -1, 0, KeyEvent.FLAG_FROM_SYSTEM, InputDevice.SOURCE_KEYBOARD);
                    InputManager.getInstance().injectInputEvent(upEvent, 0);
                  }
              });
    }
}
