/*
 * Tests two phone status bar view hooks. In the first, a ringing call lights the torch once the
 * view is inflated, and the torch goes out when the option is switched off live. In the second,
 * one scroll-back is delayed by the double-tap timeout, while two in a row schedule a screen lock
 * instead. Time passes only through the main looper, which idle advances.
 */
package com.nortetia.flyme.hook.statusbar;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.ViewConfiguration;

import com.android.systemui.statusbar.phone.PhoneStatusBarView;
import com.nortetia.remote.tools.policy.FlashLightFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static com.nortetia.flyme.common.utils.ConstUtils.*;
import static com.nortetia.flyme.hook.statusbar.StatusBarHooks.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneStatusBarHookTest {

    static void idle(long ms) {
        // Runs the main looper tasks that fall due within the given milliseconds and moves its
        // clock forward, which lets delayed or posted work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** After inflation a ringing call lights the torch; switching the option off live puts it out. */
    @Test
    public void callerFlashLightFollowsPhoneState() throws Throwable {
        start(bool(CALLER_FLASH_LIGHT_OPEN, true) + bool(CALLER_POCKET_DETECTION, false));
        // The hooked onFinishInflate runs before the phone state changes, so the view is set up
        // when the ringing broadcast arrives.
        call(new PhoneStatusBarView(systemUi()), "onFinishInflate");
        Context app = RuntimeEnvironment.getApplication();
        // The shadow's call state is set before the broadcast is sent, so anything that reads the
        // state on receipt sees it ringing.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        idle(50);
        assertTrue(FlashLightFactory.getFlashLight(null, null).isOn());
        change(CALLER_FLASH_LIGHT_OPEN, "0");
        assertFalse(FlashLightFactory.getFlashLight(null, null).isOn());
    }

    /** A lone scroll-back runs after the double-tap timeout; two in a row lock the screen. */
    @Test
    public void doubleScrollBackLocks() throws Throwable {
        start(bool(SB_DOUBLE_LOCK, true));
        PhoneStatusBarView view = new PhoneStatusBarView(systemUi());
        call(view, "doScrollBack");
        // The first scroll-back is held back, so the counter is still 0 right after the call.
        assertEquals(0, view.mScrollBacks);
        // Ten milliseconds past the double-tap timeout lets the held scroll-back run, which raises
        // mScrollBacks to 1.
        idle(ViewConfiguration.getDoubleTapTimeout() + 10);
        assertEquals(1, view.mScrollBacks);
        call(view, "doScrollBack");
        call(view, "doScrollBack");
        // The lock is due 100 ms after the second one; the first one is not replayed.
        assertEquals(SystemClock.uptimeMillis() + 100, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
    }
}
