package com.nortetia.xzgzs.tools;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static Fragment content(Activity activity) {
        return activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** MainActivity starts as the launcher starts it, and each entry on it opens its page. */
    @Test
    public void eachEntryOpensItsPage() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(MainActivity.packageName);
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        PreferenceScreen entries = ((PreferenceFragment) content(main)).getPreferenceScreen();
        assertTrue(entries.getPreferenceCount() > 0);

        for (int i = 0; i < entries.getPreferenceCount(); i++) {
            Intent intent = entries.getPreference(i).getIntent();
            Class<? extends Activity> target = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity page = Robolectric.buildActivity(target, intent).setup().get();
            assertFalse(entries.getPreference(i).getTitle().toString(), page.isFinishing());
            String fragment = intent.getStringExtra(MainActivity.EXTRA_FRAGMENT);
            if (fragment != null) {
                assertNotNull(fragment, content(page));
                assertEquals(fragment, content(page).getClass().getName());
            }
        }
    }
}
