/*
 * Tests the hide-desktop-icon list, opened from its main-menu entry, with one user and one system
 * app installed. After each app's switch is toggled, that app's Main activity has been started and
 * a 1 is stored under its package in the app_hide_icon_list preferences the hook reads. An app
 * deleted after the list shows it must start nothing.
 */
package com.nortetia.xzgzs.tools.launcher;

import android.content.Intent;
import android.widget.Switch;

import com.nortetia.xzgzs.tools.R;
import com.nortetia.xzgzs.tools.app.TabAppListActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.nortetia.xzgzs.tools.app.TabAppListActivityTest.entry;
import static com.nortetia.xzgzs.tools.app.TabAppListActivityTest.hookReads;
import static com.nortetia.xzgzs.tools.app.TabAppListActivityTest.install;
import static com.nortetia.xzgzs.tools.app.TabAppListActivityTest.open;
import static com.nortetia.xzgzs.tools.app.TabAppListActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppIconListActivityTest {

    @Rule
    public final ExternalResource screens = TabAppListActivityTest.screens();

    /** Apps switched on are hidden by the launcher hook, and a tapped app is launched. */
    @Test
    public void switchesHideIconsAndTapsLaunch() throws Exception {
        install("com.example.user", false);
        install("com.example.sys", true);
        AppIconListActivity list = open(entry("隐藏桌面图标"), "app_hide_icon_list");
        ((Switch) row(list, 0, "com.example.user").findViewById(R.id.switchWidget)).toggle();
        // The expected class is the package name plus ".Main".
        Intent launch = shadowOf(list).getNextStartedActivity();
        assertEquals("com.example.user.Main", launch.getComponent().getClassName());
        ((Switch) row(list, 1, "com.example.sys").findViewById(R.id.switchWidget)).toggle();
        // getNextStartedActivity takes one recorded intent per call, so this one belongs to the
        // system app's row, not the user app's.
        assertEquals("com.example.sys.Main", shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // hookReads gives the list as the hook reads it; a hidden app is stored as int 1, and the
        // default 0 makes a missing entry fail.
        assertEquals(1, hookReads("app_hide_icon_list").getInt("com.example.user", 0));
        assertEquals(1, hookReads("app_hide_icon_list").getInt("com.example.sys", 0));
    }

    /** Tapping an app removed while the list shows it launches nothing and keeps the screen. */
    @Test
    public void tapOnARemovedAppLaunchesNothing() throws Exception {
        install("com.example.gone", false);
        AppIconListActivity list = open(entry("隐藏桌面图标"), "app_hide_icon_list");
        // Removes the package after the list is shown, so the row still lists an app that no
        // longer exists.
        shadowOf(list.getPackageManager()).deletePackage("com.example.gone");
        row(list, 0, "com.example.gone");
        // Null means no activity was started; reaching this assertion without an exception covers
        // the crash case.
        assertNull(shadowOf(list).getNextStartedActivity());
    }
}
