/*
 * Drives the key settings page through the Pages helpers and checks two things. Switches, action
 * lists and the double-tap seek bar must reach the hook preferences as booleans, strings and ints,
 * and be broadcast as strings. Choosing action "12" on the up-slide row must make its widget open
 * AppSelectExActivity, with the key under which the picked package is stored.
 */
package com.nortetia.xzgzs.tools.key;

import android.content.Intent;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.xzgzs.tools.Pages;
import com.nortetia.xzgzs.tools.app.AppSelectExActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.robv.android.xposed.XSharedPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KeySettingsActivityTest {

    /** Switches, action lists and the double-tap seek bar reach the key hooks in their types. */
    @Test
    public void keySettingsReachTheHooks() {
        PreferenceFragment page = Pages.open(KeySettingsActivity.class);
        Pages.change(page, ConstUtils.HOME_ACTION_CHANGE, true);
        Pages.change(page, ConstUtils.FLOAT_ACTION_CHANGE, true);
        Pages.change(page, ConstUtils.SB_LEFT_BACK, true);
        // List rows store action codes as strings, so "12" is read back with getString, not
        // getInt.
        Pages.change(page, ConstUtils.HOME_SINGLE_CLICK, "12");
        Pages.change(page, ConstUtils.HOME_UP_SLIDE, "5");
        Pages.change(page, ConstUtils.FLOAT_UP_SLIDE, "10");
        // A seek bar value is stored as an int; the hook default 300 differs from 400, so a
        // missing key fails.
        Pages.change(page, ConstUtils.DOUBLE_TAB_TIME, 400);

        XSharedPreferences hook = Pages.hookPrefs();
        assertTrue(hook.getBoolean(ConstUtils.HOME_ACTION_CHANGE, false));
        assertTrue(hook.getBoolean(ConstUtils.FLOAT_ACTION_CHANGE, false));
        assertTrue(hook.getBoolean(ConstUtils.SB_LEFT_BACK, false));
        assertEquals("12", hook.getString(ConstUtils.HOME_SINGLE_CLICK, null));
        assertEquals("5", hook.getString(ConstUtils.HOME_UP_SLIDE, null));
        assertEquals("10", hook.getString(ConstUtils.FLOAT_UP_SLIDE, null));
        assertEquals(400, hook.getInt(ConstUtils.DOUBLE_TAB_TIME, 300));
        // Booleans are broadcast as "1", ints as decimal text, and list values unchanged.
        assertEquals("1", Pages.broadcast(ConstUtils.SB_LEFT_BACK));
        assertEquals("12", Pages.broadcast(ConstUtils.HOME_SINGLE_CLICK));
        assertEquals("5", Pages.broadcast(ConstUtils.HOME_UP_SLIDE));
        assertEquals("400", Pages.broadcast(ConstUtils.DOUBLE_TAB_TIME));
    }

    /** The up-slide row, set to start an app, picks that app as "<key>_package" like the other key rows. */
    @Test
    public void upSlideRowPicksItsApp() {
        PreferenceFragment page = Pages.open(KeySettingsActivity.class);
        // The row is set to "12" first, so the widget clicked below acts as its app picker.
        Pages.change(page, ConstUtils.HOME_UP_SLIDE, "12");
        // getView builds the row with the page's list as parent, and clicking its widget_frame
        // does what a tap on the row's end widget does.
        page.findPreference(ConstUtils.HOME_UP_SLIDE).getView(null, (ListView) page.getView().findViewById(android.R.id.list))
                .findViewById(android.R.id.widget_frame).performClick();
        // getNextStartedActivity returns the intent recorded by the click, which must name the
        // picker.
        Intent picker = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(AppSelectExActivity.class.getName(), picker.getComponent().getClassName());
        // keyExt names the preference the picker writes the package into: the row's key plus
        // "_package".
        assertEquals(ConstUtils.HOME_UP_SLIDE + "_package", picker.getStringExtra("keyExt"));
    }
}
