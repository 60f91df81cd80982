/*
 * Opens the framework settings page, changes the caller flash switch and its two seek bars through
 * Pages.change, then checks that the hook-side preferences hold the new values with their types
 * and that the broadcast carries them as strings.
 */
package com.nortetia.xzgzs.tools.framework;

import android.preference.PreferenceFragment;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.xzgzs.tools.Pages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.robv.android.xposed.XSharedPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FrameworkSettingsActivityTest {

    /** The caller flash switch and its seek bars reach the hook as a boolean and ints. */
    @Test
    public void callerFlashSettingsReachTheHook() {
        PreferenceFragment page = Pages.open(FrameworkSettingsActivity.class);
        Pages.change(page, ConstUtils.CALLER_FLASH_LIGHT_OPEN, true);
        Pages.change(page, ConstUtils.CALLER_FLASH_LIGHT_DELAY, 300);
        Pages.change(page, ConstUtils.CALLER_FLASH_LIGHT_INTERVAL, 500);

        // Values are read as the hook reads them, through XSharedPreferences; each default differs
        // from the value set, so a missing key fails.
        XSharedPreferences hook = Pages.hookPrefs();
        assertTrue(hook.getBoolean(ConstUtils.CALLER_FLASH_LIGHT_OPEN, false));
        assertEquals(300, hook.getInt(ConstUtils.CALLER_FLASH_LIGHT_DELAY, 0));
        assertEquals(500, hook.getInt(ConstUtils.CALLER_FLASH_LIGHT_INTERVAL, 800));
        // Broadcast values are strings: a true boolean goes out as "1" and an int as its decimal
        // text.
        assertEquals("1", Pages.broadcast(ConstUtils.CALLER_FLASH_LIGHT_OPEN));
        assertEquals("500", Pages.broadcast(ConstUtils.CALLER_FLASH_LIGHT_INTERVAL));
    }
}
