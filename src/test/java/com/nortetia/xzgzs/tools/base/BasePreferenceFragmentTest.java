/*
 * Checks that a multi-select list preference enables its dependent from the set just chosen. The
 * dependent is enabled only while the new set contains "2". Pages.open builds the notification
 * page, and Pages.change supplies each new value under the preference's key.
 */
package com.nortetia.xzgzs.tools.base;

import android.preference.Preference;

import com.nortetia.xzgzs.tools.Pages;
import com.nortetia.xzgzs.tools.R;
import com.nortetia.xzgzs.tools.notification.NotificationSettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BasePreferenceFragmentTest {

    /** A multi-select list's dependents follow the values just chosen, not those stored before. */
    @Test
    public void multiListDependentsFollowTheNewValues() {
        BasePreferenceFragment page = (BasePreferenceFragment) Pages.open(NotificationSettingsFragment.class);
        String key = page.getString(R.string.pref_status_bar_key);
        Preference dependent = page.findPreference(page.getString(R.string.pref_battery_margin_top_key));
        // "2" is the enabling value; nothing matching is stored yet, so the dependent starts
        // disabled.
        page.initMultiListPreferenceWithDependents(R.string.pref_status_bar_key, null, "2", dependent);
        assertFalse(dependent.isEnabled());

        Pages.change(page, key, Collections.singleton("2"));
        assertTrue(dependent.isEnabled());
        // Going back to {"1"} disables it again, so the state follows each change instead of
        // staying enabled.
        Pages.change(page, key, Collections.singleton("1"));
        assertFalse(dependent.isEnabled());
    }
}
