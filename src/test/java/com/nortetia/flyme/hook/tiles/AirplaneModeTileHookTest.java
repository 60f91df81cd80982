/*
 * Checks that the airplane-mode tile, with its expansion on, labels itself from the cpu_l value in
 * Settings.System using the module's string arrays. Mode 2 gets its own label. Mode 5 is outside
 * the known range and falls back to the label for mode 0.
 */
package com.nortetia.flyme.hook.tiles;

import android.provider.Settings;

import com.android.systemui.qs.tiles.AirplaneModeTile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.nortetia.flyme.common.utils.ConstUtils.AIRPLANE_EXPANSION;
import static com.nortetia.flyme.hook.statusbar.StatusBarHooks.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AirplaneModeTileHookTest {

    /** The tile shows the CPU mode's label from the module's arrays; an unknown mode counts as 0. */
    @Test
    public void labelShowsCpuMode() throws Throwable {
        start(bool(AIRPLANE_EXPANSION, true));
        AirplaneModeTile tile = new AirplaneModeTile(systemUi());
        AirplaneModeTile.State state = new AirplaneModeTile.State();
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "cpu_l", 2);
        // The same State object is passed both times, so the second call has to overwrite the
        // label set by the first.
        call(tile, "handleUpdateState", state, null);
        assertEquals("性能模式", state.label);
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "cpu_l", 5);
        call(tile, "handleUpdateState", state, null);
        assertEquals("省电模式", state.label);
    }
}
