/*
 * Swaps InputManager for a shadow that records each injected key event as its key code plus "down"
 * or "up". It then runs Simulate.back with a main-looper handler and checks that the events came
 * as back down, then back up.
 */
package com.nortetia.xzgzs.tools.utils;

import android.hardware.input.InputManager;
import android.os.Handler;
import android.os.Looper;
import android.view.InputEvent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SimulateTest.Injected.class)
public class SimulateTest {

    /** Keeps the key events injected. */
    @Implements(InputManager.class)
    public static class Injected extends ShadowInputManager {
        /**
         * Static, so the list is shared across tests and must be cleared at the start of each one.
         */
        static final List<String> keys = new ArrayList<>();

        @Implementation
        @Override
        protected boolean injectInputEvent(InputEvent event, int mode) {
            // Casts without a check; only key events are expected, and any other event type would
            // throw ClassCastException.
            KeyEvent key = (KeyEvent) event;
            keys.add(key.getKeyCode() + (key.getAction() == KeyEvent.ACTION_DOWN ? " down" : " up"));
            // Reports each injection as successful.
            return true;
        }
    }

    /** A simulated back press injects the key going down, then up. */
    @Test
    public void backPressesTheKeyDownAndUp() {
        Injected.keys.clear();
        Simulate.back(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
        // Runs the tasks posted to the main-looper handler so the recorded events are complete
        // before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(KeyEvent.KEYCODE_BACK + " down", KeyEvent.KEYCODE_BACK + " up"), Injected.keys);
    }
}
