/*
 * Starts the module with a battery format stored in preferences, then drives a battery meter
 * through its hooked attach, percent-view and level callbacks. It checks the percent text once
 * with the stored format and again after a single setting is changed live.
 */
package com.nortetia.flyme.hook.statusbar;

import android.widget.TextView;

import com.flyme.systemui.FlymeBatteryMeterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.nortetia.flyme.common.utils.ConstUtils.*;
import static com.nortetia.flyme.hook.statusbar.StatusBarHooks.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BatteryMeterHookTest {

    /** Format 2 wraps the level in the stored texts; format 1, set live, adds "%". */
    @Test
    public void formatsPercentText() throws Throwable {
        // The three str fragments are joined into one preferences body, which start writes before
        // it loads the module.
        start(str(SB_BATTERY_FORMAT_TYPE, "2") + str(SB_BATTERY_FORMAT_LEFT, "[") + str(SB_BATTERY_FORMAT_RIGHT, "]"));
        FlymeBatteryMeterView meter = new FlymeBatteryMeterView(systemUi());
        TextView percent = new TextView(meter.getContext());
        call(meter, "onAttachedToWindow");
        call(meter, "setBatteryPercentView", percent);
        call(meter, "onBatteryLevelChanged", 80, false, 0);
        assertEquals("[80]", percent.getText().toString());
        change(SB_BATTERY_FORMAT_TYPE, "1");
        // The level moves from 80 to 81, so this assertion cannot pass on text left over from the
        // previous callback.
        call(meter, "onBatteryLevelChanged", 81, false, 0);
        assertEquals("81%", percent.getText().toString());
    }
}
