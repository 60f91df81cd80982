/*
 * Runs timed flash sequences on a Handler. scheduleFlash posts onRunnable, which lights the flash
 * and posts offRunnable after onDelay. offRunnable turns the flash off, then either ends the
 * sequence or posts onRunnable again after offDelay. currentRunnable holds whichever callback is
 * pending, so stopFlashing can remove it and scheduleFlash can tell whether a sequence is running.
 * In pocket mode the proximity sensor is watched, and the flash only lights while its last reading
 * is above zero.
 */
package com.nortetia.remote.tools.policy;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

public class FlashLightController implements SensorEventListener {

    private Context context;
    private float sensorValue;
    private boolean pocketMode = true;
    private PowerManager powerManager;
    private FlashLight flashLight;
    private static FlashLightController instance;
    private static String TAG = "FlashLightController";
    private Handler handler;
    private int onDelay = 100;
    private int offDelay = 800;
    private Runnable onRunnable;
    private Runnable offRunnable;
    private Runnable currentRunnable;
    private int pendingFlashCount;
    private boolean listening;

    /**
     * Only the first call's context and handler are used; later calls return that same instance
     * and ignore their arguments.
     */
    public static synchronized FlashLightController getInstance(Context context, Handler handler) {
        if (instance == null)
            instance = new FlashLightController(context, handler);

        return instance;
    }

    private FlashLightController(Context context, Handler handler) {
        super();
        this.context = context;
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The factory also returns one shared FlashLight, so this controller wraps that
        // process-wide object.
        flashLight = FlashLightFactory.getFlashLight(context, handler);
        this.handler = handler;
        onRunnable = new Runnable() {
            @Override
            public void run() {
                processOnFlash();
                // currentRunnable is switched to offRunnable as soon as it is posted, so a stop
                // during the on phase can still cancel it.
                currentRunnable = null;
                FlashLightController.this.handler.postDelayed(offRunnable, onDelay);
                currentRunnable = offRunnable;
            }
        };

        offRunnable = new Runnable() {
            @Override
            public void run() {
                processOffFlash();
                currentRunnable = null;
                // Zero ends the sequence. A negative count, set when repeatCount is zero or less,
                // is never decremented, so flashing repeats until cancelled. With repeatCount 3,
                // the count starts at 2, drops to 1 and then to 0 across the offs, and the third
                // off releases the light: three flashes.
                if (pendingFlashCount == 0) {
                    release();
                } else {
                    if (pendingFlashCount > 0)
                        pendingFlashCount--;
                    FlashLightController.this.handler.postDelayed(onRunnable, offDelay);
                    currentRunnable = onRunnable;
                }
            }
        };
    }

    public void release() {
        flashLight.release();
    }

    /**
     * The light is only switched off when a callback was pending. notify decides whether the
     * FlashLight is also released.
     */
    protected void stopFlashing(boolean notify) {
        if (currentRunnable != null) {
            handler.removeCallbacks(currentRunnable);
            currentRunnable = null;
            processOffFlash();
        }

        if (notify) {
            release();
        }
    }

    private void reinitFlashLight() {
        flashLight.init(context, handler);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int arg1) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] is the proximity reading. It is reset to 0 on each registration, so in pocket
        // mode nothing lights until the first reading above zero arrives.
        sensorValue = event.values[0];
        Log.d(TAG, "onSensorChanged=" + sensorValue);
    }

    private void registerListener() {
        // The listening flag keeps repeated setPocketMode(true) calls from registering the
        // listener twice.
        if (!listening) {
            listening = true;
            sensorValue = 0;
            Log.d(TAG, "registerListener");
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    private void processOffFlash() {
        Log.d(TAG, "processOffFlash: mSensorValue=" + sensorValue + ",mPocketMode=" + pocketMode);
        flashLight.turnOff();
    }

    public void cancelFlashing() {
        stopFlashing(true);
    }

    private void processOnFlash() {
        Log.d(TAG, "processOnFlash: mSensorValue=" + sensorValue + ",mPocketMode=" + pocketMode);
        // Lights when the sensor reads above zero, or whenever pocket mode is off.
        if (sensorValue > 0 || !pocketMode)
            flashLight.turnOn();
    }

    public void setOffDelay(int delay) {
        this.offDelay = delay;
    }

    public void scheduleFlash(int msDelay, int repeatCount, boolean interrupt) {
        if (handler != null) {
            // With interrupt, a running sequence is stopped without releasing and a new one
            // starts. Without it, a pending sequence makes this call do nothing.
            if (interrupt)
            stopFlashing(false);

            Log.d(TAG, "currentRunnable=" + currentRunnable);
            if (currentRunnable == null) {
                // init is re-run on the shared FlashLight before each new sequence.
                reinitFlashLight();
                // The first flash is not counted here; offRunnable counts the remaining ones.
                pendingFlashCount = repeatCount > 0 ? repeatCount - 1 : -1;
                currentRunnable = onRunnable;
                // Delays under 2 ms are raised to 2 ms.
                handler.postDelayed(onRunnable, msDelay < 2 ? 2 : msDelay);
            }
        }
    }

    public void setPocketMode(boolean value) {
        pocketMode = value;
        if (pocketMode)
            registerListener();
        else
            unregisterListener();
    }

    private void unregisterListener() {
        if (listening) {
            listening = false;
            Log.d(TAG, "unRegisterSensorListener");
            ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
        }
    }
}
