/*
 * Opens the launcher settings page, changes badge, icon size, label and wallpaper rows through
 * Pages.change, then checks three effects: which dependent rows become enabled, the values and
 * types in the hook preferences, and the strings broadcast for them. "-1" in a colour type list is
 * the choice that enables the matching custom colour row.
 */
package com.nortetia.xzgzs.tools.launcher;

import android.preference.PreferenceFragment;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.xzgzs.tools.Pages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.robv.android.xposed.XSharedPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LauncherSettingsActivityTest {

    /** Badge, label and wallpaper settings reach the launcher hooks; "-1" opens the custom colours. */
    @Test
    public void launcherSettingsReachTheHooks() {
        PreferenceFragment page = Pages.open(LauncherSettingsActivity.class);
        // Checked before any change, so the later enabled state is caused by setting the label
        // colour to "-1".
        assertFalse(page.findPreference(ConstUtils.LAUNCHER_LABEL_CUSTOM_COLOR).isEnabled());
        Pages.change(page, ConstUtils.LAUNCHER_SHOW_BADGES, true);
        // "-1" enables the custom background colour row, which is set right after.
        Pages.change(page, ConstUtils.LAUNCHER_BADGES_BG_COLOR_TYPE, "-1");
        Pages.change(page, ConstUtils.LAUNCHER_BADGES_CUSTOM_BG_COLOR, "#FF00FF00");
        // Set while the badge colour type is "-1"; the icon row is then disabled, yet its value is
        // still stored and broadcast, as the assertions below show.
        Pages.change(page, ConstUtils.LAUNCHER_BADGES_ICON, "round");
        // Icon size comes from a seek bar and is stored as an int; the hook default 100 differs
        // from 120.
        Pages.change(page, ConstUtils.LAUNCHER_ICON_SIZE, 120);
        Pages.change(page, ConstUtils.LAUNCHER_LABEL_HIDE, true);
        Pages.change(page, ConstUtils.LAUNCHER_LABEL_COLOR, "-1");
        Pages.change(page, ConstUtils.AUTO_WALLPAPER_OPEN, true);
        Pages.change(page, ConstUtils.AUTO_WALLPAPER_CYCLE, "60");

        // With the badge colour type at "-1", the custom background row is enabled and the badge
        // icon row disabled; the label colour "-1" enables its own custom row.
        assertTrue(page.findPreference(ConstUtils.LAUNCHER_BADGES_CUSTOM_BG_COLOR).isEnabled());
        assertFalse(page.findPreference(ConstUtils.LAUNCHER_BADGES_ICON).isEnabled());
        assertTrue(page.findPreference(ConstUtils.LAUNCHER_LABEL_CUSTOM_COLOR).isEnabled());
        // Each default passed below differs from the value set, so any assertion fails if its key
        // is absent.
        XSharedPreferences hook = Pages.hookPrefs();
        assertTrue(hook.getBoolean(ConstUtils.LAUNCHER_SHOW_BADGES, false));
        assertTrue(hook.getBoolean(ConstUtils.LAUNCHER_LABEL_HIDE, false));
        assertTrue(hook.getBoolean(ConstUtils.AUTO_WALLPAPER_OPEN, false));
        assertEquals("-1", hook.getString(ConstUtils.LAUNCHER_LABEL_COLOR, "0"));
        assertEquals("60", hook.getString(ConstUtils.AUTO_WALLPAPER_CYCLE, "360"));
        assertEquals(120, hook.getInt(ConstUtils.LAUNCHER_ICON_SIZE, 100));
        assertEquals("#FF00FF00", hook.getString(ConstUtils.LAUNCHER_BADGES_CUSTOM_BG_COLOR, null));
        assertEquals("round", hook.getString(ConstUtils.LAUNCHER_BADGES_ICON, null));
        // Broadcasts carry strings: booleans as "1", ints as decimal text, and list and colour
        // values unchanged.
        assertEquals("#FF00FF00", Pages.broadcast(ConstUtils.LAUNCHER_BADGES_CUSTOM_BG_COLOR));
        assertEquals("round", Pages.broadcast(ConstUtils.LAUNCHER_BADGES_ICON));
        assertEquals("1", Pages.broadcast(ConstUtils.LAUNCHER_LABEL_HIDE));
        assertEquals("-1", Pages.broadcast(ConstUtils.LAUNCHER_LABEL_COLOR));
        assertEquals("120", Pages.broadcast(ConstUtils.LAUNCHER_ICON_SIZE));
    }
}
