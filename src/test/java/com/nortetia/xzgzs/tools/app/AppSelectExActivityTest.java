/*
 * Follows an action preference to its app picker. The test opens the key page from the start
 * screen, clicks the widget frame of the home single-click preference, and opens the picker from
 * the intent that click started. For each of two apps, it clicks the picker row and then checks
 * two things: the result intent carries the key and the package, and the default preferences hold
 * the package under the key plus "_package".
 */
package com.nortetia.xzgzs.tools.app;

import android.app.Activity;
import android.app.QueuedWork;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.nortetia.flyme.hook.systemui.PreferenceLoader;
import com.nortetia.xzgzs.tools.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.nortetia.xzgzs.tools.app.TabAppListActivityTest.entry;
import static com.nortetia.xzgzs.tools.app.TabAppListActivityTest.install;
import static com.nortetia.xzgzs.tools.app.TabAppListActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppSelectExActivityTest {

    @Rule
    public final ExternalResource screens = TabAppListActivityTest.screens();

    /** An action's app picker returns the tapped app and stores it as "<key>_package" for the hooks. */
    @Test
    public void pickedAppIsReturnedAndStored() throws Exception {
        install("com.example.one", false);
        install("com.example.two", true);
        Activity keys = open(entry("按键与手势"));
        // The page is the fragment placed in android.R.id.content.
        PreferenceFragment page = (PreferenceFragment) keys.getFragmentManager().findFragmentById(android.R.id.content);
        String key = keys.getString(R.string.pref_home_single_click);
        Preference action = page.findPreference(key);
        // The preference's view is built against the page's list, so its widget frame can be
        // clicked the way a user would.
        action.getView(null, (ListView) page.getView().findViewById(android.R.id.list))
                .findViewById(android.R.id.widget_frame).performClick();

        AppSelectExActivity picker = open(shadowOf(keys).getNextStartedActivity());
        ListView list = picker.findViewById(android.R.id.list);
        // Both apps are picked in the same picker, so each click must replace the earlier result
        // and the stored package.
        for (String pkg : new String[]{"com.example.one", "com.example.two"}) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // The row is found by its package name, not by an assumed position.
                if (pkg.equals(((AppItem) list.getAdapter().getItem(i)).getPackageName())) {
                    list.performItemClick(null, i, i);
                }
            }
            Intent result = shadowOf(picker).getResultIntent();
            assertEquals(key, result.getStringExtra("key"));
            assertEquals(pkg, result.getStringExtra("result"));
            // Finishes pending asynchronous preference writes, so the value is on disk before
            // PreferenceLoader reads it.
            QueuedWork.waitToFinish();
            assertEquals(pkg, PreferenceLoader.getDefaultPreferences().getString(key + "_package", null));
        }
    }
}
