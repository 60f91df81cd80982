/*
 * Tests the hooks on the expanded status bar header. They cover a lunar date line placed beside
 * the carrier label, carrier hiding that follows the stored setting and a live change, and
 * shortcuts where a click on the time launches a stored package and the settings action opens the
 * system settings screen. Each test gives the header an activity starter and runs onFinishInflate
 * before clicking; the first test also attaches the header to a window.
 */
package com.nortetia.flyme.hook.statusbar;

import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.systemui.statusbar.phone.PhoneStatusBar;
import com.android.systemui.statusbar.phone.StatusBarHeaderView;
import com.nortetia.flyme.hook.controls.HeaderLunarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import static com.nortetia.flyme.common.utils.ConstUtils.*;
import static com.nortetia.flyme.hook.statusbar.StatusBarHooks.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatusBarHeaderHookTest {

    /**
     * The carrier gets a lunar line beside it and hides as stored (shown again live); a click on the
     * time starts the chosen app; settings without a chosen app opens the settings screen.
     */
    @Test
    public void lunarLineAndShortcuts() throws Throwable {
        // The test application's own package is the shortcut target, so it is an installed package
        // that the launch can point at.
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The key with the "_package" suffix holds the app chosen for the single-click action "1".
        start(bool(LUNAR_CALENDAR_SHOW, true) + bool(HIDE_CARRIER_TEXT, true)
                + str(TIME_VIEW_SINGLE_CLICK, "1") + str(TIME_VIEW_SINGLE_CLICK + "_package", pkg));
        StatusBarHeaderView header = new StatusBarHeaderView(systemUi());
        header.setActivityStarter(new PhoneStatusBar(header.getContext()));
        call(header, "onFinishInflate");
        attach(header);
        TextView carrier = view(header, "header_carrier_label");
        // The lunar line is expected as the second child of the carrier's parent, directly after
        // the carrier label.
        TextView lunar = (TextView) ((ViewGroup) carrier.getParent()).getChildAt(1);
        assertEquals(HeaderLunarView.class, lunar.getClass());
        assertFalse(lunar.getText().toString().isEmpty());
        assertEquals(View.GONE, carrier.getVisibility());
        change(HIDE_CARRIER_TEXT, "0");
        assertEquals(View.VISIBLE, carrier.getVisibility());

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // getNextStartedActivity returns started intents in order, so the first is the time
        // click's launch and the next is the settings one.
        header.mTime.performClick();
        assertEquals(pkg, app.getNextStartedActivity().getComponent().getPackageName());
        call(header, "startSettingsActivity");
        assertEquals(Settings.ACTION_SETTINGS, app.getNextStartedActivity().getAction());
    }

    /** A click on the time whose chosen app is gone starts nothing and leaves SystemUI running. */
    @Test
    public void shortcutToUninstalledAppStartsNothing() throws Throwable {
        // "com.example.gone" is not installed, so the click has no app to start; the test checks
        // that it neither throws nor starts anything.
        start(str(TIME_VIEW_SINGLE_CLICK, "1") + str(TIME_VIEW_SINGLE_CLICK + "_package", "com.example.gone"));
        StatusBarHeaderView header = new StatusBarHeaderView(systemUi());
        header.setActivityStarter(new PhoneStatusBar(header.getContext()));
        call(header, "onFinishInflate");
        header.mTime.performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
