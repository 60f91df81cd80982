/*
 * Robolectric test that DoubleTapTimeoutHook makes the static
 * ViewConfiguration.getDoubleTapTimeout return the interval saved in preferences.
 */
package com.nortetia.flyme.hook.brightness;

import android.view.ViewConfiguration;

import com.nortetia.flyme.hook.systemui.PreferenceLoader;
import com.nortetia.flyme.xposed.HookEntranceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.robv.android.xposed.XposedBridge;

import static com.nortetia.flyme.common.utils.ConstUtils.*;
import static com.nortetia.flyme.hook.statusbar.StatusBarHooks.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DoubleTapTimeoutHookTest {

    /** With home actions on, every caller gets the saved double-tap interval. */
    @Test
    public void doubleTapTimeoutIsTheSavedOne() throws Throwable {
        // This class has no @Before, so the hooks are cleared here.
        XposedBridge.hooks.clear();
        // bool and num build the preference entries: HOME_ACTION_CHANGE switches the feature on
        // and DOUBLE_TAB_TIME holds 450.
        HookEntranceTest.writePrefs(bool(HOME_ACTION_CHANGE, true) + num(DOUBLE_TAB_TIME, 450));
        new DoubleTapTimeoutHook().initHook(null, PreferenceLoader.getDefaultPreferences(), null);
        // The receiver is null because the method is static; the result comes back boxed and
        // compares equal to a boxed 450.
        assertEquals(450, XposedBridge.invoke(ViewConfiguration.class.getMethod("getDoubleTapTimeout"), null));
    }
}
