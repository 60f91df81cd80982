/*
 * Checks the switch-based app lists with three installed apps: a user app in tab 0, and a system
 * app and the SystemUI package in tab 1. switchOf finds the Switch in a row. Toggling it writes 1
 * or 0 under the package name in the list's preference file, and before any choice each list shows
 * its own preset.
 */
package com.nortetia.xzgzs.tools.app;

import android.support.v4.app.FragmentActivity;
import android.widget.Switch;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.xzgzs.tools.R;
import com.nortetia.xzgzs.tools.launcher.AppBadgesListActivity;

import org.junit.Before;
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

@RunWith(RobolectricTestRunner.class)
public class AppSelectActivityTest {

    @Rule
    public final ExternalResource screens = TabAppListActivityTest.screens();

    @Before
    public void installApps() {
        install("com.example.user", false);
        install("com.example.sys", true);
        // SystemUI is installed so that the build list's preset, which has it checked among the
        // system apps, can be seen.
        install(ConstUtils.SYSTEM_UI_PACKAGE_NAME, true);
    }

    static Switch switchOf(FragmentActivity list, int tab, String pkg) {
        // Finds the row with TabAppListActivityTest.row for the given tab and package, then
        // returns its Switch.
        return (Switch) row(list, tab, pkg).findViewById(R.id.switchWidget);
    }

    /** Switching a user app on and a system app on and off writes 1 and 0 where the badge hook reads them. */
    @Test
    public void switchesWriteTheHookList() throws Exception {
        AppBadgesListActivity list = open(entry("桌面角标应用"), "app_badges_white_list");
        switchOf(list, 0, "com.example.user").toggle();
        Switch sys = switchOf(list, 1, "com.example.sys");
        // The second toggle turns the switch off again, so 0 is stored rather than nothing, and
        // the -1 fallback tells the two apart.
        sys.toggle();
        sys.toggle();
        assertEquals(1, hookReads("app_badges_white_list").getInt("com.example.user", -1));
        assertEquals(0, hookReads("app_badges_white_list").getInt("com.example.sys", -1));
    }

    /** Before any choice each list shows its own default: all apps, user apps and SystemUI, or none. */
    @Test
    public void eachListPreselectsItsOwnApps() throws Exception {
        FragmentActivity all = open(entry("闪光灯提醒应用"), "flash_light_white_list");
        // The flash list has nothing stored, yet the system app is checked, so its preset includes
        // system apps.
        assertEquals(true, switchOf(all, 1, "com.example.sys").isChecked());
        FragmentActivity build = open(entry("机型伪装应用"), "app_build_list");
        assertEquals(true, switchOf(build, 0, "com.example.user").isChecked());
        // In the build list's preset the user app is on, the plain system app is off, and SystemUI
        // is on.
        assertEquals(false, switchOf(build, 1, "com.example.sys").isChecked());
        assertEquals(true, switchOf(build, 1, ConstUtils.SYSTEM_UI_PACKAGE_NAME).isChecked());
        FragmentActivity none = open(entry("锁屏通知应用"), "keyguard_notification_white_list");
        assertEquals(false, switchOf(none, 0, "com.example.user").isChecked());
    }
}
