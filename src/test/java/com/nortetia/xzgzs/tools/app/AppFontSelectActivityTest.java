/*
 * Runs both font-list entries through the same steps with TabAppListActivityTest's helpers. One
 * user app and one system app are installed, and Demo.ttf is placed in the app's fonts folder.
 * Each list's choices are then read back from the preference file that the hooks read.
 */
package com.nortetia.xzgzs.tools.app;

import android.support.v4.app.FragmentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static com.nortetia.xzgzs.tools.app.TabAppListActivityTest.choose;
import static com.nortetia.xzgzs.tools.app.TabAppListActivityTest.entry;
import static com.nortetia.xzgzs.tools.app.TabAppListActivityTest.hookReads;
import static com.nortetia.xzgzs.tools.app.TabAppListActivityTest.install;
import static com.nortetia.xzgzs.tools.app.TabAppListActivityTest.open;
import static com.nortetia.xzgzs.tools.app.TabAppListActivityTest.row;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppFontSelectActivityTest {

    @Rule
    public final ExternalResource screens = TabAppListActivityTest.screens();

    /**
     * Both font lists store a font by name, "0" for none and "-1" for the global font, for the
     * app whose row was tapped, whichever tab loaded last.
     */
    @Test
    public void eachListStoresTheTappedAppsFont() throws Exception {
        install("com.example.user", false);
        install("com.example.sys", true);
        // The list stores the font's file name without .ttf, so Demo is the expected value.
        new File(RuntimeEnvironment.getApplication().getDir("fonts", 0), "Demo.ttf").createNewFile();

        // Each pair holds the entry title and the preference name that is both written and
        // checked.
        for (String[] list : new String[][]{{"应用字体", "app_font_select"}, {"应用字体（列表）", "font_select"}}) {
            FragmentActivity fonts = open(entry(list[0]), list[1]);
            row(fonts, 0, "com.example.user");
            // Choice 1 is the Demo font, and choice 0 is no font, stored as "0".
            choose(1);
            // Tab 1 holds the system app, and each choice goes to the row tapped last.
            row(fonts, 1, "com.example.sys");
            choose(0);
            assertEquals("Demo", hookReads(list[1]).getString("com.example.user", null));
            assertEquals("0", hookReads(list[1]).getString("com.example.sys", null));
        }
    }
}
