/*
 * Robolectric tests of LineBatteryView as the status-bar hooks add it to PhoneStatusBar. The
 * line's length follows the sticky battery broadcast, a live preference change moves it, and it
 * registers and releases its battery receiver as the bar is attached and detached. Both tests
 * start the hooks with StatusBarHooks.start, build the bar with makeStatusBar and attach it to a
 * window.
 */
package com.nortetia.flyme.hook.controls;

import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.systemui.statusbar.phone.PhoneStatusBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.nortetia.flyme.common.utils.ConstUtils.*;
import static com.nortetia.flyme.hook.statusbar.StatusBarHooks.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LineBatteryViewTest {

    /** The status bar gets a line as long as the battery level; a live change moves it to the bottom. */
    @Test
    public void lineFollowsBatteryLevel() throws Throwable {
        start(bool(STATUS_BAR_LINE_BATTERY, true));
        // The broadcast is sticky, so a receiver registered later still gets level 45 of scale 100
        // straight away.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
        PhoneStatusBar bar = makeStatusBar();
        // The hook is expected to add the line as the last child of the status bar view.
        LineBatteryView line = (LineBatteryView) bar.mStatusBarView.getChildAt(bar.mStatusBarView.getChildCount() - 1);
        // Attaching registers the receiver, so the sticky level reaches the line only from here
        // on.
        attach(bar.mStatusBarView);
        assertEquals(View.VISIBLE, line.getVisibility());
        // The background level scales the ratio to the drawable range 0 to 10000: 45 of 100 gives
        // 4500.
        assertEquals(4500, line.getBackground().getLevel());

        // change sends a live preference update while the bar is already showing.
        change(STATUS_BAR_LINE_BATTERY_BOTTOM, "1");
        // getRule returns RelativeLayout.TRUE for a rule set without an anchor view.
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) line.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
    }

    /** Taken off the window the line lets go of the battery broadcasts; attached again it takes them again. */
    @Test
    public void detachReleasesBatteryReceiver() throws Throwable {
        start(bool(STATUS_BAR_LINE_BATTERY, true));
        PhoneStatusBar bar = makeStatusBar();
        attach(bar.mStatusBarView);
        // While attached, exactly one receiver from LineBatteryView is registered.
        assertEquals(1, lineReceivers());
        ((ViewGroup) bar.mStatusBarView.getParent()).removeView(bar.mStatusBarView);
        assertEquals(0, lineReceivers());
        attach(bar.mStatusBarView);
        assertEquals(1, lineReceivers());
    }

    private static long lineReceivers() {
        // Counts only receivers whose class is nested in LineBatteryView, leaving out those
        // registered by other code in the app.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.broadcastReceiver.getClass().getEnclosingClass() == LineBatteryView.class).count();
    }
}
