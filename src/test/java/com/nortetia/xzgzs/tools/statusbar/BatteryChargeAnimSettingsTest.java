/*
 * Opens the battery settings page, changes its battery-format, icon, line-battery, layout,
 * bold-font, scale, notification and colour rows, then checks where each value lands. It checks
 * three places: the enabled state of dependent rows, the hook-side XSharedPreferences and the
 * value Pages.broadcast reports for the key. The charge-animation row is read back from
 * Settings.System instead.
 */
package com.nortetia.xzgzs.tools.statusbar;

import android.preference.PreferenceFragment;
import android.provider.Settings;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.xzgzs.tools.Pages;
import com.nortetia.xzgzs.tools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

import de.robv.android.xposed.XSharedPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BatteryChargeAnimSettingsTest {

    /** Battery, layout and scale settings reach the status-bar hooks in the types they read. */
    @Test
    public void batteryAndLayoutSettingsReachTheHooks() throws Exception {
        PreferenceFragment page = Pages.open(BatteryChargeAnimSettings.class);
        // The left-bracket row starts disabled; setting the format type to "-1" must enable it,
        // which the later enabled check depends on.
        assertFalse(page.findPreference(ConstUtils.SB_BATTERY_FORMAT_LEFT).isEnabled());
        Pages.change(page, ConstUtils.SB_BATTERY_FORMAT_TYPE, "-1");
        Pages.change(page, ConstUtils.SB_BATTERY_FORMAT_LEFT, "[");
        Pages.change(page, ConstUtils.SB_BATTERY_ICON, "ring");
        Pages.change(page, ConstUtils.STATUS_BAR_LINE_BATTERY, true);
        Pages.change(page, ConstUtils.STATUS_BAR_LINE_BATTERY_MAIN_COLOR, "#FF112233");
        // Layout "-1" is the value after which the clock-position row is expected to be enabled.
        Pages.change(page, ConstUtils.STATUS_BAR_OVERALL_LAYOUT, "-1");
        Pages.change(page, ConstUtils.STATUS_BAR_BOLD_FONT_LABELS, new HashSet<>(Arrays.asList("0", "2")));
        Pages.change(page, ConstUtils.HOME_STATUS_BAR_SCALE, 750);
        Pages.change(page, ConstUtils.NOTIFICATION_HIDE_ICON_OPEN, true);
        Pages.change(page, ConstUtils.STATUS_BAR_COLOR, true);
        // This key comes from a string resource rather than ConstUtils, and its value is checked
        // as the system setting holding 1, not in the hook preferences.
        Pages.change(page, page.getString(R.string.pref_sb_battery_charge_anim), true);

        assertTrue(page.findPreference(ConstUtils.SB_BATTERY_FORMAT_LEFT).isEnabled());
        assertTrue(page.findPreference(ConstUtils.STATUS_BAR_CLOCK_POSITION).isEnabled());
        assertEquals(1, Settings.System.getInt(page.getActivity().getContentResolver(), "statusbar_battery_charge_anim"));
        // Each default passed below differs from the expected value, so no read can pass by
        // falling back. For example, the scale reads with default 1000 and must return 750.
        XSharedPreferences hook = Pages.hookPrefs();
        assertEquals("-1", hook.getString(ConstUtils.SB_BATTERY_FORMAT_TYPE, "0"));
        assertEquals("[", hook.getString(ConstUtils.SB_BATTERY_FORMAT_LEFT, ""));
        assertEquals("ring", hook.getString(ConstUtils.SB_BATTERY_ICON, null));
        assertTrue(hook.getBoolean(ConstUtils.STATUS_BAR_LINE_BATTERY, false));
        assertTrue(hook.getBoolean(ConstUtils.NOTIFICATION_HIDE_ICON_OPEN, false));
        assertTrue(hook.getBoolean(ConstUtils.STATUS_BAR_COLOR, false));
        assertEquals("#FF112233", hook.getString(ConstUtils.STATUS_BAR_LINE_BATTERY_MAIN_COLOR, null));
        assertEquals("-1", hook.getString(ConstUtils.STATUS_BAR_OVERALL_LAYOUT, null));
        assertEquals(new HashSet<>(Arrays.asList("0", "2")), hook.getStringSet(ConstUtils.STATUS_BAR_BOLD_FONT_LABELS, null));
        assertEquals(750, hook.getInt(ConstUtils.HOME_STATUS_BAR_SCALE, 1000));
        assertEquals("-1", Pages.broadcast(ConstUtils.SB_BATTERY_FORMAT_TYPE));
        assertEquals("[", Pages.broadcast(ConstUtils.SB_BATTERY_FORMAT_LEFT));
        assertEquals("ring", Pages.broadcast(ConstUtils.SB_BATTERY_ICON));
        // Booleans are expected to be broadcast as "1", and the int scale 750 as "750".
        assertEquals("1", Pages.broadcast(ConstUtils.STATUS_BAR_LINE_BATTERY));
        assertEquals("#FF112233", Pages.broadcast(ConstUtils.STATUS_BAR_LINE_BATTERY_MAIN_COLOR));
        // A HashSet has no fixed order, so the broadcast text may be "[0, 2]" or "[2, 0]"; the
        // pattern accepts both.
        assertTrue(Pages.broadcast(ConstUtils.STATUS_BAR_BOLD_FONT_LABELS).matches("\\[(0, 2|2, 0)]"));
        assertEquals("750", Pages.broadcast(ConstUtils.HOME_STATUS_BAR_SCALE));
        assertEquals("1", Pages.broadcast(ConstUtils.NOTIFICATION_HIDE_ICON_OPEN));
    }
}
