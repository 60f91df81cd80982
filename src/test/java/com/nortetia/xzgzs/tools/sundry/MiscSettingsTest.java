/*
 * Opens the misc settings page, changes its operator-name, lunar-calendar and toast rows, and
 * checks each value in the hook-side XSharedPreferences and in what Pages.broadcast reports. The
 * toast background rows are also checked for which one is enabled. A second test runs system rows
 * through their hooks, using helpers from other hook tests, to check the recovery button and the
 * 12-hour label.
 */
package com.nortetia.xzgzs.tools.sundry;

import android.preference.PreferenceFragment;
import android.widget.TextView;

import com.nortetia.flyme.R;
import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.hook.notification.RecoveryModeHookTest;
import com.nortetia.flyme.hook.notification.TwelveHourFormatHookTest;
import com.nortetia.xzgzs.tools.Pages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import de.robv.android.xposed.XSharedPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MiscSettingsTest {

    /** Operator name, lunar and toast settings reach the hooks; toast background "1" opens the colour. */
    @Test
    public void miscSettingsReachTheHooks() {
        PreferenceFragment page = Pages.open(MiscSettings.class);
        Pages.change(page, ConstUtils.SB_REPLACE_OPERATOR_NAME, true);
        Pages.change(page, ConstUtils.SB_CUSTOM_FIRST_OPERATOR_NAME, "Home");
        Pages.change(page, ConstUtils.SB_SELECT_OPERATOR_ICON, "cmcc");
        Pages.change(page, ConstUtils.LUNAR_CALENDAR_SHOW, true);
        Pages.change(page, ConstUtils.APP_TOAST_OPEN, true);
        // Background type "1" selects the colour, so the colour row must be enabled and the image
        // row disabled.
        Pages.change(page, ConstUtils.APP_TOAST_BACKGROUND_TYPE, "1");
        Pages.change(page, ConstUtils.APP_TOAST_BACKGROUND_COLOR, "#880000FF");

        assertTrue(page.findPreference(ConstUtils.APP_TOAST_BACKGROUND_COLOR).isEnabled());
        assertFalse(page.findPreference(ConstUtils.APP_TOAST_BACKGROUND_IMAGE).isEnabled());
        // The defaults given below differ from the expected values, so a missing key fails. For
        // example, the operator icon defaults to "operator" but must read "cmcc".
        XSharedPreferences hook = Pages.hookPrefs();
        assertTrue(hook.getBoolean(ConstUtils.SB_REPLACE_OPERATOR_NAME, false));
        assertTrue(hook.getBoolean(ConstUtils.LUNAR_CALENDAR_SHOW, false));
        assertTrue(hook.getBoolean(ConstUtils.APP_TOAST_OPEN, false));
        assertEquals("Home", hook.getString(ConstUtils.SB_CUSTOM_FIRST_OPERATOR_NAME, null));
        assertEquals("cmcc", hook.getString(ConstUtils.SB_SELECT_OPERATOR_ICON, "operator"));
        assertEquals("1", hook.getString(ConstUtils.APP_TOAST_BACKGROUND_TYPE, null));
        assertEquals("#880000FF", hook.getString(ConstUtils.APP_TOAST_BACKGROUND_COLOR, null));
        assertEquals("1", Pages.broadcast(ConstUtils.SB_REPLACE_OPERATOR_NAME));
        assertEquals("1", Pages.broadcast(ConstUtils.LUNAR_CALENDAR_SHOW));
        assertEquals("Home", Pages.broadcast(ConstUtils.SB_CUSTOM_FIRST_OPERATOR_NAME));
        assertEquals("cmcc", Pages.broadcast(ConstUtils.SB_SELECT_OPERATOR_ICON));
        assertEquals("1", Pages.broadcast(ConstUtils.APP_TOAST_BACKGROUND_TYPE));
        assertEquals("#880000FF", Pages.broadcast(ConstUtils.APP_TOAST_BACKGROUND_COLOR));
    }

    /** System rows: the power menu gets its recovery button, 21:00 is named 晚上, and hiding the carrier is sent live. */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void systemRowsDriveTheirHooks() throws Throwable {
        // The zh-rCN qualifier puts the test in a Chinese locale, which the 晚上 prefix of the time
        // label depends on.
        PreferenceFragment page = Pages.open(MiscSettings.class);
        Pages.change(page, ConstUtils.RECOVERY_MODE, true);
        Pages.change(page, ConstUtils.TWELVE_HOUR_FORMAT, true);
        Pages.change(page, ConstUtils.HIDE_CARRIER_TEXT, true);
        // Only the carrier row is checked as a broadcast; the recovery and 12-hour rows are
        // checked through the effect of their hooks.
        assertEquals("1", Pages.broadcast(ConstUtils.HIDE_CARRIER_TEXT));

        // Opens the power menu through another test's helper. The label is compared with the
        // module's string resource rather than a literal, so it follows the resource text.
        TextView recovery = RecoveryModeHookTest.recoveryButton(RecoveryModeHookTest.openPowerMenu());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.recovery_mode_label), recovery.getText().toString());
        // With 12-hour format on, 21:00 must render as 9:00 with the evening word in front.
        assertEquals("晚上 9:00", TwelveHourFormatHookTest.formatNineInTheEvening());
    }
}
