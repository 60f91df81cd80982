/*
 * Tests the PhoneStatusBar hooks: layout regrouping and clock styling on the home and lock-screen
 * bars, hidden system icons, heads-up policy and decay, notification interception, lock-screen
 * forcing, per-app icon hiding, launcher badge broadcasts and the notification torch. Each test
 * starts the module with preferences, writes any list files a policy reads (per-package ints), and
 * builds the bar through the hooked makeStatusBarView. It then drives hooked methods with call,
 * and often flips one setting with change to check that the setting takes effect without a
 * restart.
 */
package com.nortetia.flyme.hook.statusbar;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.UserHandle;
import android.service.notification.FlymeStatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.internal.statusbar.StatusBarIcon;
import com.android.systemui.SystemUIContext;
import com.android.systemui.statusbar.phone.PhoneStatusBar;
import com.android.systemui.statusbar.phone.PhoneStatusBarView;
import com.flyme.systemui.statusbar.utils.ThemeUtils;
import com.nortetia.flyme.hook.wallpaper.NotifyActions;
import com.nortetia.flyme.widget.ScaleContainer;
import com.nortetia.remote.tools.policy.FlashLightFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

import static com.nortetia.flyme.common.utils.ConstUtils.*;
import static com.nortetia.flyme.hook.statusbar.StatusBarHooks.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatusBarHookTest {

    /**
     * List files are written into the shared preferences directory, so they are deleted after
     * every test to keep one test's lists from affecting the next.
     */
    @After
    public void removeListFiles() {
        removeLists();
    }

    /** A notification of the package; flags such as FLAG_NO_CLEAR make it non-clearable. */
    static FlymeStatusBarNotification sbn(String pkg, int id, int flags) {
        Notification notification = new Notification();
        notification.flags = flags;
        // The key is built from the package and id, not the flags, so hidesNotificationIconsPerApp
        // can find c's entry again with an sbn that has no flags.
        return new FlymeStatusBarNotification(pkg, id, notification);
    }

    static StatusBarIcon icon() {
        // A system-type icon owned by "android" for the current user, used as the payload for
        // addIcon and updateIcon.
        return new StatusBarIcon("android", UserHandle.CURRENT, 1, 0, 0, null, StatusBarIcon.Type.SystemIcon);
    }

    /** The stored layout regroups both bars after makeStatusBarView; a live change moves the clocks again. */
    @Test
    public void layoutAndStyleAppliedThenChangedLive() throws Throwable {
        // Clock position "2" puts the clock on the right. Font size 50 is checked below as half of
        // the handler's clockTextSize, and scale 800 wraps the contents in a ScaleContainer.
        start(str(STATUS_BAR_OVERALL_LAYOUT, "-1") + str(STATUS_BAR_CLOCK_POSITION, "2")
                + bool(STATUS_BAR_HIDE_BATTERY_ICON, true) + num(STATUS_BAR_TEXT_FONT_SIZE, 50) + num(HOME_STATUS_BAR_SCALE, 800));
        PhoneStatusBar bar = makeStatusBar();
        TextView clock = view(bar.mStatusBarView, "clock");
        View keyguardClock = view(bar.mKeyguardStatusBar, "keyguard_clock");
        // Each handler regroups its own bar, so the home clock and the lock-screen clock both end
        // up in their right areas.
        assertSame(StatusBarHook.barHandler.rightArea, clock.getParent());
        assertSame(StatusBarHook.keyguardBarHandler.rightArea, keyguardClock.getParent());
        assertEquals(View.GONE, bar.mBatteryView.getVisibility());
        assertEquals(StatusBarHook.barHandler.clockTextSize / 2f, clock.getTextSize(), 0.01f);
        assertTrue(view(bar.mStatusBarView, "status_bar_contents").getParent() instanceof ScaleContainer);

        // Position "1" set live moves both clocks into the left areas without rebuilding the bar.
        change(STATUS_BAR_CLOCK_POSITION, "1");
        assertSame(StatusBarHook.barHandler.leftArea, clock.getParent());
        assertSame(StatusBarHook.keyguardBarHandler.leftArea, keyguardClock.getParent());

        // Setting the size to 1 px first means only the size re-applied after the theme font
        // refresh can bring it back to half of clockTextSize.
        clock.setTextSize(0, 1f);
        call(ThemeUtils.class, "refreshThemeFont", bar.mContext);
        assertEquals(StatusBarHook.barHandler.clockTextSize / 2f, clock.getTextSize(), 0.01f);
    }

    /** A hidden slot's icon is added invisible; switching the setting off live shows it on the next update. */
    @Test
    public void hidesSystemIcons() throws Throwable {
        start(bool(STATUS_BAR_HIDE_BLUETOOTH, true));
        PhoneStatusBar bar = makeStatusBar();
        call(bar, "addIcon", "bluetooth", 0, 0, icon());
        // alarm_clock has no hide setting, so it stays visible, which shows the hiding applies per
        // slot.
        call(bar, "addIcon", "alarm_clock", 0, 0, icon());
        assertEquals(View.GONE, bar.mStatusBarView.findViewWithTag("bluetooth").getVisibility());
        assertEquals(View.VISIBLE, bar.mStatusBarView.findViewWithTag("alarm_clock").getVisibility());
        change(STATUS_BAR_HIDE_BLUETOOTH, "0");
        // The icon is checked after updateIcon, the point where the changed setting reaches an
        // icon that is already shown.
        call(bar, "updateIcon", "bluetooth", 0, 0, icon(), icon());
        assertEquals(View.VISIBLE, bar.mStatusBarView.findViewWithTag("bluetooth").getVisibility());
    }

    /** White-listed packages pop up (score raised for the call only), -1 ones never; full screen stops all; the decay is replaced. */
    @Test
    public void headsUpPolicy() throws Throwable {
        start(bool(HEADS_UP_FORCED_OPEN, true) + bool(HEADS_UP_FULL_SCREEN_HIDE, true) + str(HEADS_UP_DECAY_MS, "5000"));
        // Package a is listed with 1 and may pop up, b is listed with -1 and never does, and c is
        // not listed.
        writeList("heads_up_white_list", num("a", 1) + num("b", -1));
        PhoneStatusBar bar = makeStatusBar();
        FlymeStatusBarNotification a = sbn("a", 1, 0), b = sbn("b", 2, 0), c = sbn("c", 3, 0);
        // b's score of 20 shows that a high score does not override its -1 entry.
        b.score = 20;
        assertEquals(true, call(bar, "shouldInterrupt", a));
        // a's score is 0 again after the call, so any raise was undone, and the notification's
        // extras now carry "headsup" set to 1.
        assertEquals(0, a.score);
        assertEquals(1, a.getNotification().extras.getInt("headsup"));
        assertEquals(false, call(bar, "shouldInterrupt", b));
        // c is unlisted with a score of 0, so it gets no pop-up.
        assertEquals(false, call(bar, "shouldInterrupt", c));
        bar.mSystemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN;
        // With the full-screen flag set, even the white-listed a is refused.
        assertEquals(false, call(bar, "shouldInterrupt", a));

        // The configuration change is the point where the stored 5000 ms decay is written to
        // mHeadsUpNotificationDecay.
        call(bar, "onConfigurationChanged", bar.mContext.getResources().getConfiguration());
        assertEquals(5000, bar.mHeadsUpNotificationDecay);
        // "-1" returns the decay to its default; after the timer reset the value is 3700, the same
        // figure defaultDecayKeepsSystemUiValue treats as SystemUI's own decay.
        change(HEADS_UP_DECAY_MS, "-1");
        call(bar, "resetHeadsUpDecayTimer");
        assertEquals(3700, bar.mHeadsUpNotificationDecay);
    }

    /** Type 2 follows the white and black lists; type 1, set live, lets every notification through. */
    @Test
    public void interceptsByType() throws Throwable {
        start(str(NOTIFICATION_INTERCEPTION_TYPE, "2"));
        writeList("notification_interception_white_list", num("a", 1));
        writeList("notification_interception_black_list", num("b", 1));
        PhoneStatusBar bar = makeStatusBar();
        FlymeStatusBarNotification a = sbn("a", 1, 0), b = sbn("b", 2, 0);
        // a starts out intercepted, so the check below shows the white list clearing the flag
        // rather than the flag never being set.
        a.filter.intercept = true;
        call(bar, "addNotification", a, null);
        call(bar, "addNotification", b, null);
        assertFalse(a.filter.intercept);
        assertTrue(b.filter.intercept);
        // Type "1" is set live, and the next updateNotification clears b's flag as well.
        change(NOTIFICATION_INTERCEPTION_TYPE, "1");
        call(bar, "updateNotification", b, null);
        assertFalse(b.filter.intercept);
    }

    /** Only white-listed packages get the flag that shows them on the lock screen. */
    @Test
    public void forcesWhiteListedNotificationsOntoLockScreen() throws Throwable {
        start(bool(KEYGUARD_NOTIFICATION_FORCED_OPEN, true));
        writeList("keyguard_notification_white_list", num("a", 1));
        PhoneStatusBar bar = makeStatusBar();
        FlymeStatusBarNotification a = sbn("a", 1, 0), c = sbn("c", 2, 0);
        call(bar, "addNotification", a, null);
        call(bar, "addNotification", c, null);
        // The white-listed a has the 0x04000000 bit set, while the unlisted c keeps it clear.
        assertEquals(0x04000000, a.getNotification().flags & 0x04000000);
        assertEquals(0, c.getNotification().flags & 0x04000000);
    }

    /** Per-app states win over the default type: 2 hides all, 0 keeps, unlisted follow type 1 (non-clearable only). */
    @Test
    public void hidesNotificationIconsPerApp() throws Throwable {
        start(bool(NOTIFICATION_HIDE_ICON_OPEN, true) + str(NOTIFICATION_HIDE_ICON_TYPE, "1"));
        // a is 2 (hide every icon) and c is 0 (keep), while d and e are unlisted and follow type
        // "1".
        writeList("app_hide_notification_icon", num("a", 2) + num("c", 0));
        PhoneStatusBar bar = makeStatusBar();
        call(bar, "addNotification", sbn("a", 1, 0), null);
        call(bar, "addNotification", sbn("c", 2, Notification.FLAG_NO_CLEAR), null);
        call(bar, "addNotification", sbn("d", 3, Notification.FLAG_NO_CLEAR), null);
        call(bar, "addNotification", sbn("e", 4, 0), null);
        // Traced case by case: a is hidden by its 2, c is kept despite FLAG_NO_CLEAR because of
        // its 0, d is hidden by type 1 as non-clearable, and e is kept as clearable. That leaves
        // two icons, with c's first.
        call(bar, "updateNotificationIcons");
        ViewGroup icons = view(bar.mStatusBarView, "notificationIcons");
        assertEquals(2, icons.getChildCount());
        assertSame(bar.mNotificationData.get(sbn("c", 2, 0).getKey()).icons.get(0), icons.getChildAt(0));
    }

    /** White-listed packages' counts go to the launcher; a removal sends every count, then the changed one. */
    @Test
    public void sendsBadgeCounts() throws Throwable {
        start(bool(LAUNCHER_SHOW_BADGES, true));
        writeList("app_badges_white_list", num("a", 1));
        PhoneStatusBar bar = makeStatusBar();
        FlymeStatusBarNotification a1 = sbn("a", 1, 0);
        // a1 counts 3. The second a notification has no number and counts 1, so the second
        // broadcast carries a total of 4.
        a1.getNotification().number = 3;
        call(bar, "addNotification", a1, null);
        call(bar, "addNotification", sbn("a", 2, 0), null);
        call(bar, "addNotification", sbn("b", 3, 0), null);
        // The removal sends two broadcasts: ACTION_BADGE_UPDATE_APPS listing every count as "a:1",
        // then a's own update with 1. b sends nothing, so there are four broadcasts in all.
        call(bar, "removeNotification", a1.getKey(), null);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(4, sent.size());
        assertEquals(4, sent.get(1).getIntExtra("number", 0));
        assertEquals(NotifyActions.ACTION_BADGE_UPDATE_APPS, sent.get(2).getAction());
        assertEquals("[a:1]", sent.get(2).getStringArrayListExtra("appsNotify").toString());
        assertEquals("a", sent.get(3).getStringExtra("packageName"));
        assertEquals(1, sent.get(3).getIntExtra("number", 0));
    }

    /** A white-listed notification lights the torch once the status bar view is attached; removing it puts the torch out. */
    @Test
    public void flashesForNotifications() throws Throwable {
        start(bool(NOTIFICATION_FLASH_LIGHT_OPEN, true) + bool(NOTIFICATION_FLASH_LIGHT_REPEAT, true)
                + bool(CALLER_POCKET_DETECTION, false));
        writeList("flash_light_white_list", num("a", 1));
        PhoneStatusBar bar = makeStatusBar();
        // The view goes through inflation and then window attachment, in the same order as a shown
        // status bar, before any notification arrives.
        call(bar.mStatusBarView, "onFinishInflate");
        call(bar.mStatusBarView, "onAttachedToWindow");
        FlymeStatusBarNotification a = sbn("a", 1, 0);
        // b is not white-listed, so even after 50 ms of looper time the torch stays off.
        call(bar, "addNotification", sbn("b", 2, 0), null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertFalse(FlashLightFactory.getFlashLight(null, null).isOn());
        call(bar, "addNotification", a, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(FlashLightFactory.getFlashLight(null, null).isOn());
        // The removal turns the torch off straight away, without idling the looper.
        call(bar, "removeNotification", a.getKey(), null);
        assertFalse(FlashLightFactory.getFlashLight(null, null).isOn());
    }

    /** A bar with left_icons gets the left-icons layout: its areas join the left icons' row, and the clock goes left. */
    @Test
    public void leftIconsBarUsesLayoutHook() throws Throwable {
        ViewGroup contents = view(new PhoneStatusBarView(systemUi()), "status_bar_contents");
        // Moving the clock into a new "left_icons" row gives the contents the shape for which
        // createStatusBarHandler returns StatusBarLayoutHook.
        LinearLayout leftIcons = SystemUIContext.add(contents, new LinearLayout(contents.getContext()), "left_icons");
        View clock = view(contents, "clock");
        contents.removeView(clock);
        leftIcons.addView(clock);
        StatusBarController handler = new StatusBarHook().createStatusBarHandler(contents);
        assertTrue(handler instanceof StatusBarLayoutHook);
        handler.setMode(1);
        assertSame(handler.leftArea, clock.getParent());
        // leftArea's grandparent being the left_icons row shows that the handler built its areas
        // inside that row.
        assertSame(leftIcons, handler.leftArea.getParent().getParent());
    }

    /** A live layout change keeps the lock-screen carrier as its own setting says, not as the home bar's. */
    @Test
    public void keyguardCarrierFollowsItsOwnSettingOnLiveChange() throws Throwable {
        // The home bar's carrier label is off, while the lock-screen bar's own hide setting is
        // also off, so the lock-screen carrier should stay visible.
        start(str(STATUS_BAR_OVERALL_LAYOUT, "-1") + str(STATUS_BAR_CLOCK_POSITION, "1")
                + bool(STATUS_BAR_SHOW_CARRIER_LABEL, false) + bool(KEYGUARD_STATUS_BAR_HIDE_CARRIER, false));
        PhoneStatusBar bar = makeStatusBar();
        View carrier = view(bar.mKeyguardStatusBar, "keyguard_carrier_text");
        assertEquals(View.VISIBLE, carrier.getVisibility());
        // A change to another layout key regroups the bars, and the lock-screen carrier must keep
        // to its own setting through that regroup.
        change(STATUS_BAR_NOTIFICATION_ICON_RIGHT, "1");
        assertEquals(View.VISIBLE, carrier.getVisibility());
    }

    /** A clock styled bold turns plain again when the bold labels are cleared live. */
    @Test
    public void boldClockTurnsPlainAgain() throws Throwable {
        // A string-set preference whose single entry makes the clock bold, as the first assertion
        // shows.
        start("<set name=\"" + STATUS_BAR_BOLD_FONT_LABELS + "\"><string>0</string></set>\n");
        TextView clock = view(makeStatusBar().mStatusBarView, "clock");
        assertEquals(Typeface.BOLD, clock.getTypeface().getStyle());
        // An empty value clears the set live, and the clock's typeface goes back to normal.
        change(STATUS_BAR_BOLD_FONT_LABELS, "");
        assertEquals(Typeface.NORMAL, clock.getTypeface().getStyle());
    }

    /** With the default decay, a timer reset before any configuration change keeps SystemUI's own decay. */
    @Test
    public void defaultDecayKeepsSystemUiValue() throws Throwable {
        // Empty preferences leave every setting at its default.
        start("");
        PhoneStatusBar bar = makeStatusBar();
        bar.mHeadsUpNotificationDecay = 3700;
        // As in a fresh SystemUI: no configuration change seen yet, the setting not yet applied.
        Object hook = XposedHelpers.getObjectField(XposedBridge.hooks.get(PhoneStatusBar.class.getMethod("resetHeadsUpDecayTimer")).get(0), "this$0");
        XposedHelpers.setIntField(hook, "originalDecayMs", -1);
        XposedHelpers.setBooleanField(hook, "decayDirty", true);
        // With originalDecayMs at -1 and decayDirty true, the reset leaves SystemUI's 3700 in
        // place instead of writing a value of its own.
        call(bar, "resetHeadsUpDecayTimer");
        assertEquals(3700, bar.mHeadsUpNotificationDecay);
    }
}
