/*
 * Checks that a preference change made on a settings page reaches a ConfigListener registered with
 * ShareManager. The static instance is cleared first, so getInstance builds a new one on this
 * test's application. The test registers a listener that records key=value strings and opens
 * MainActivity with EXTRA_FRAGMENT naming the key settings class. It fires the left-back switch's
 * change listener, runs the main looper, and then expects exactly one change.
 */
package com.nortetia.remote.tools.policy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.xzgzs.tools.MainActivity;
import com.nortetia.xzgzs.tools.key.KeySettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {

    /** A switch changed on a page reaches each listener registered in the same process. */
    @Test
    public void pageChangeReachesListener() {
        // The receiver is registered with this test's application, not an earlier test's.
        ReflectionHelpers.setStaticField(ShareManager.class, "instance", null);
        final List<String> changes = new ArrayList<>();
        ShareManager.ConfigListener listener = new ShareManager.ConfigListener() {
            @Override
            public void onConfigChanged(Context context, String key, String value) {
                // Key and value in one string let one assertion check both, and the list size
                // catches a duplicate delivery.
                changes.add(key + "=" + value);
            }
        };
        // Registered before the page is built, so a change fired during setup would also be
        // recorded and fail the size check.
        ShareManager.getInstance(RuntimeEnvironment.getApplication()).register(listener);

        Intent page = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_FRAGMENT, KeySettingsActivity.class.getName());
        Activity activity = Robolectric.buildActivity(MainActivity.class, page).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(android.R.id.content);
        Preference leftBack = fragment.findPreference(ConstUtils.SB_LEFT_BACK);
        // Calls the change listener directly instead of clicking, with the Boolean true; the
        // listener must receive it as the string "1".
        leftBack.getOnPreferenceChangeListener().onPreferenceChange(leftBack, true);
        // Runs pending main-looper work, so a change posted there reaches the listener before the
        // checks.
        ShadowLooper.idleMainLooper();

        assertEquals(1, changes.size());
        assertEquals(ConstUtils.SB_LEFT_BACK + "=1", changes.get(0));
    }
}
