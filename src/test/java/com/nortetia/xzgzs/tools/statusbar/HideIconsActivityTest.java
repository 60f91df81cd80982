/*
 * Builds a status bar with speakerphone hiding off and adds a speakerphone icon. It then turns the
 * switch on from the hide-icons screen and checks that the icon's view becomes GONE once the bar
 * updates it, without rebuilding the bar.
 */
package com.nortetia.xzgzs.tools.statusbar;

import android.app.Activity;
import android.os.Looper;
import android.os.UserHandle;
import android.preference.PreferenceFragment;
import android.view.View;

import com.android.internal.statusbar.StatusBarIcon;
import com.android.systemui.statusbar.phone.PhoneStatusBar;
import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.remote.tools.policy.ShareManager;
import com.nortetia.xzgzs.tools.LoopbackApplication;
import com.nortetia.xzgzs.tools.Pages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static com.nortetia.flyme.hook.statusbar.StatusBarHooks.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HideIconsActivityTest {

    /** The speakerphone switch reaches the running status bar live, which hides that icon. */
    @Test
    public void speakerphoneSwitchHidesTheIconLive() throws Throwable {
        // Clears the ShareManager singleton so an instance from another test can't carry its
        // preferences into this one.
        ReflectionHelpers.setStaticField(ShareManager.class, "instance", null);
        start(bool(ConstUtils.STATUS_BAR_HIDE_SPEAKERPHONE, false));
        PhoneStatusBar bar = makeStatusBar();
        StatusBarIcon icon = new StatusBarIcon("android", UserHandle.CURRENT, 1, 0, 0, null, StatusBarIcon.Type.SystemIcon);
        call(bar, "addIcon", "speakerphone", 0, 0, icon);

        // The screen is found by its launcher label, so the test depends on this exact label text.
        Activity screen = LoopbackApplication.openEntry("隐藏状态栏图标");
        Pages.change((PreferenceFragment) screen.getFragmentManager().findFragmentById(android.R.id.content),
                ConstUtils.STATUS_BAR_HIDE_SPEAKERPHONE, true);
        // Runs the main looper's pending work so that whatever the change posted has reached the
        // bar before the icon updates.
        shadowOf(Looper.getMainLooper()).idle();
        // Passes the same icon as old and new; the hide takes effect when the icon is updated, not
        // when the switch changes.
        call(bar, "updateIcon", "speakerphone", 0, 0, icon, icon);
        assertEquals(View.GONE, bar.mStatusBarView.findViewWithTag("speakerphone").getVisibility());
    }
}
