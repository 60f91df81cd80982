/*
 * Checks the zygote hook on 12-hour time formatting in a zh-CN configuration.
 * formatNineInTheEvening places TwelveHourFormatHook with the stored settings and formats 21:00
 * with the pattern "a h:mm" through DateFormat.format. The test expects the period name for the
 * evening when the setting is on.
 */
package com.nortetia.flyme.hook.notification;

import android.text.format.DateFormat;

import com.nortetia.flyme.hook.systemui.PreferenceLoader;
import com.nortetia.flyme.xposed.HookEntranceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import de.robv.android.xposed.XposedBridge;

import static com.nortetia.flyme.common.utils.ConstUtils.TWELVE_HOUR_FORMAT;
import static com.nortetia.flyme.hook.statusbar.StatusBarHooks.bool;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class TwelveHourFormatHookTest {

    /** Places the zygote hook on the stored settings and formats 21:00 as "a h:mm". */
    public static String formatNineInTheEvening() throws Throwable {
        XposedBridge.hooks.clear();
        // Null is passed for the first and third arguments; only the preferences loaded from disk
        // are given.
        new TwelveHourFormatHook().initHook(null, PreferenceLoader.getDefaultPreferences(), null);
        Calendar nine = Calendar.getInstance();
        // Only the hour and minute matter; the date fields are fixed so the result does not change
        // with the day the test runs.
        nine.set(2024, Calendar.MARCH, 1, 21, 0);
        // DateFormat.format is static, so the receiver is null. The CharSequence result is turned
        // into a String for comparison.
        return XposedBridge.invoke(DateFormat.class.getMethod("format", CharSequence.class, Calendar.class), null, "a h:mm", nine).toString();
    }

    /** 21:00 formats with its Chinese period name instead of 下午. */
    @Test
    public void nineInTheEveningIsEvening() throws Throwable {
        HookEntranceTest.writePrefs(bool(TWELVE_HOUR_FORMAT, true));
        assertEquals("晚上 9:00", formatNineInTheEvening());
    }
}
