/*
 * Opens the device info page and checks that the brand key already holds Build.BRAND, and that a
 * typed model name is stored under the model key and broadcast.
 */
package com.nortetia.xzgzs.tools.machine;

import android.os.Build;
import android.preference.PreferenceFragment;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.xzgzs.tools.Pages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoActivityTest {

    /** Brand starts at Build.BRAND; the typed model reaches the hook's key. */
    @Test
    public void brandAndModelReachTheHookKeys() {
        PreferenceFragment page = Pages.open(DeviceInfoActivity.class);
        Pages.change(page, ConstUtils.CUSTOM_MODEL_NAME, "M1 Note");

        // The brand row is never changed here, so its stored value comes from what the page writes
        // when it opens.
        assertEquals(Build.BRAND, Pages.hookPrefs().getString(ConstUtils.CUSTOM_BRAND_NAME, null));
        assertEquals("M1 Note", Pages.hookPrefs().getString(ConstUtils.CUSTOM_MODEL_NAME, null));
        assertEquals("M1 Note", Pages.broadcast(ConstUtils.CUSTOM_MODEL_NAME));
    }
}
