/*
 * Checks the per-app string replacement screen from start to finish. setUp calls
 * AppColorListActivityTest.targetApp(), and replace(...) opens the list and enters a replacement
 * for one title. Tapping the toggle then records the app for the hook. Results are read through
 * hookReads, which waits for queued preference writes before loading the file the hook reads.
 */
package com.nortetia.xzgzs.tools.app;

import android.support.v4.app.FragmentActivity;

import com.nortetia.xzgzs.tools.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.nortetia.xzgzs.tools.app.AppColorListActivityTest.PKG;
import static com.nortetia.xzgzs.tools.app.AppColorListActivityTest.replace;
import static com.nortetia.xzgzs.tools.app.TabAppListActivityTest.hookReads;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppStringListActivityTest {

    @Rule
    public final ExternalResource screens = TabAppListActivityTest.screens();

    @Before
    public void setUp() throws Exception {
        AppColorListActivityTest.targetApp();
    }

    /** A string read from the target's table is replaced, and the app is switched on for the hook. */
    @Test
    public void stringOfTheTargetIsReplaced() throws Exception {
        // The replacement is looked up by this resource's displayed text, but the first assertion
        // finds it stored under the resource's entry name, "string_replace_title".
        String text = RuntimeEnvironment.getApplication().getString(R.string.string_replace_title);
        FragmentActivity list = replace("应用文字替换", text, "替换", "app_string_list", PKG + "_string_replace");
        list.findViewById(R.id.toggle).performClick();
        assertEquals("替换", hookReads(PKG + "_string_replace").getString("string_replace_title", null));
        // After one tap of the toggle, the list file maps the package to 1.
        assertEquals(1, hookReads("app_string_list").getInt(PKG, 0));
    }
}
