/*
 * Checks the lock-screen clock hooks. After onFinishInflate the clock is expected to hold a
 * KeyguardLunarView beside the week label, a WeatherTextView as its last child and an
 * AnalogClockView as its first child, with the analog alpha, the clock height and the visibility
 * of clock1 changed. updateColors is then expected to recolour the lunar text. The settings and
 * the reflective calls come from the StatusBarHooks helpers.
 */
package com.nortetia.flyme.hook.notification;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.keyguard.DigitalClockAndWeatherForLockScreen;
import com.nortetia.flyme.hook.controls.KeyguardLunarView;
import com.nortetia.flyme.widget.AnalogClockView;
import com.nortetia.flyme.widget.WeatherTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.nortetia.flyme.common.utils.ConstUtils.*;
import static com.nortetia.flyme.hook.statusbar.StatusBarHooks.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KeyguardClockHookTest {

    /** The lock-screen clock gets the lunar line, the weather and the analog clock; they follow the week label's colour. */
    @Test
    public void clockGetsLunarWeatherAndAnalogClock() throws Throwable {
        start(bool(KEYGUARD_LUNAR_SHOW, true) + bool(KEYGUARD_WEATHER_SHOW, true) + bool(KEYGUARD_ANALOG_CLOCK, true)
                + num(KEYGUARD_CLOCK_TRANSPARENCY, 40) + "<set name=\"" + KEYGUARD_COLOR_BLACK + "\"><string>time</string></set>\n");
        DigitalClockAndWeatherForLockScreen clock = new DigitalClockAndWeatherForLockScreen(systemUi());
        // The layout params are set before onFinishInflate, so the hook has params to change; -2
        // is WRAP_CONTENT.
        clock.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        call(clock, "onFinishInflate");

        TextView week = view(clock, "lock_week");
        // The lunar view is expected at index 1 of the week label's parent.
        TextView lunar = (TextView) ((ViewGroup) week.getParent()).getChildAt(1);
        assertTrue(lunar instanceof KeyguardLunarView);
        assertTrue(clock.getChildAt(clock.getChildCount() - 1) instanceof WeatherTextView);
        AnalogClockView analog = (AnalogClockView) clock.getChildAt(0);
        assertEquals(0.4f, analog.getAlpha(), 0.001f);
        // The WRAP_CONTENT height set above is expected to have become 200.
        assertEquals(200, clock.getLayoutParams().height);
        assertEquals(ViewGroup.GONE, view(clock, "clock1").getVisibility());

        // updateColors gets Color.RED. The lunar text must follow it, while the time digit at (0,
        // '1') must carry no colour filter.
        call(clock, "updateColors", Color.RED);
        assertEquals(Color.RED, lunar.getCurrentTextColor());
        assertNull(((ImageView) call(clock, "getTimeView", 0, '1')).getColorFilter());
    }
}
