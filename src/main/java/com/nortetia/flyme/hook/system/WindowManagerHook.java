package com.nortetia.flyme.hook.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.xposed.HookEntrance;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

/**
 * 口袋防误亮屏: in the system server, the window policy's wake-ups (PowerManager.wakeUp) are dropped
 * while the proximity sensor reads 0 (covered). The sensor is listened to from the first wake-up on.
 */
public class WindowManagerHook implements HookEntrance.LoadPackageHook {

    @Override
    public boolean shouldHook(XC_LoadPackage.LoadPackageParam lpparam, SharedPreferences prefs, Resources res) {
        return "android".equals(lpparam.packageName) && prefs.getBoolean(ConstUtils.WAKE_POCKET_DETECTION, false);
    }

    @Override
    public void hookPackage(XC_LoadPackage.LoadPackageParam lpparam, SharedPreferences prefs, Resources res) {
        XposedBridge.hookAllMethods(PowerManager.class, "wakeUp", new PocketWakeHook());
    }

    private static class PocketWakeHook extends XC_MethodHook implements SensorEventListener {

        private boolean listening;
        private boolean covered;

        @Override
        protected void beforeHookedMethod(MethodHookParam param) {
            if (!listening) {
                listening = true;
                Context context = (Context) XposedHelpers.getObjectField(param.thisObject, "mContext");
                SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
            if (covered) param.setResult(null);
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            covered = event.values[0] <= 0;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }
}
