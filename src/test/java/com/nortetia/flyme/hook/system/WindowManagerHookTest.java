/*
 * Checks pocket detection. With the setting on, the module is loaded for the android package. A
 * power-button wake-up made before the proximity sensor reports anything goes through. Once the
 * sensor reports 0, a second wake-up never reaches the IPowerManager binder. A fake binder records
 * the details string of each wakeUp it receives, so the expected list shows which calls got
 * through.
 */
package com.nortetia.flyme.hook.system;

import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IPowerManager;
import android.os.Looper;
import android.os.PowerManager;

import com.nortetia.flyme.xposed.HookEntranceTest;
import com.nortetia.flyme.xposed.StartXposedModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XposedBridge;

import static com.nortetia.flyme.common.utils.ConstUtils.WAKE_POCKET_DETECTION;
import static com.nortetia.flyme.hook.statusbar.StatusBarHooks.bool;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WindowManagerHookTest {

    @Before
    public void clearHooks() {
        // Hooks live in static state across tests, so they are reset before each one.
        XposedBridge.hooks.clear();
        XposedBridge.logs.clear();
    }

    /** Once the proximity sensor reads covered, a wake-up no longer reaches the power service. */
    @Test
    public void coveredSensorKeepsScreenOff() throws Throwable {
        HookEntranceTest.writePrefs(bool(WAKE_POCKET_DETECTION, true));
        Object module = StartXposedModule.loadModule();
        ((IXposedHookZygoteInit) module).initZygote(StartXposedModule.startupParam());
        StartXposedModule.loadPackage(module, "android");

        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensorManager = app.getSystemService(SensorManager.class);
        // Robolectric's SensorManager has no proximity sensor unless one is added, so one is
        // created and registered by hand.
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sensorManager).addSensor(proximity);
        final List<String> wakes = new ArrayList<>();
        // Only wakeUp is overridden; every other call on the Default stub returns its default. The
        // last argument is a Handler on the main looper.
        PowerManager powerManager = new PowerManager(app, new IPowerManager.Default() {
            @Override
            public void wakeUp(long time, int reason, String details, String opPackageName) {
                wakes.add(details);
            }
        }, null, new Handler(Looper.getMainLooper()));
        // The public three-argument wakeUp is run through XposedBridge.invoke so that any hook on
        // it applies.
        Method wakeUp = PowerManager.class.getMethod("wakeUp", long.class, int.class, String.class);

        XposedBridge.invoke(wakeUp, powerManager, 1L, PowerManager.WAKE_REASON_POWER_BUTTON, "open");
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(proximity, new float[]{0}).build(), proximity);
        XposedBridge.invoke(wakeUp, powerManager, 2L, PowerManager.WAKE_REASON_POWER_BUTTON, "pocket");

        // Only "open" is recorded: the second wake-up, made after the covered reading, was stopped
        // before it reached the fake service.
        assertEquals(Arrays.asList("open"), wakes);
    }
}
