/*
 * Drives the notification settings page through the Pages helpers and checks that each group of
 * rows reaches its hooks. The first two tests cover stored keys and broadcasts: a city picked with
 * CityPickerActivityTest.pick, and a city code the database lacks. The other tests change rows
 * before calling start(null) from StatusBarHooks. They then build SystemUI and keyguard views on
 * systemUi() and invoke their methods by reflection through call, checking colours, backgrounds,
 * intercept flags and started activities.
 */
package com.nortetia.xzgzs.tools.notification;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.service.notification.FlymeStatusBarNotification;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.systemui.qs.QSDualTileLabel;
import com.android.systemui.statusbar.NotificationData;
import com.android.systemui.statusbar.phone.NotificationPanelView;
import com.android.systemui.statusbar.phone.PhoneStatusBar;
import com.android.systemui.statusbar.phone.StatusBarHeaderView;
import com.android.systemui.statusbar.policy.HeadsUpNotificationView;
import com.meizu.keyguard.DigitalClockAndWeatherForLockScreen;
import com.meizu.keyguard.auto_color.AutoColorUtil;
import com.nortetia.flyme.common.utils.BitmapUtils;
import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.hook.controls.KeyguardLunarView;
import com.nortetia.flyme.hook.statusbar.HeadsUpHookTest;
import com.nortetia.remote.tools.policy.ShareManager;
import com.nortetia.xzgzs.tools.Pages;
import com.nortetia.xzgzs.tools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import de.robv.android.xposed.XSharedPreferences;

import static com.android.systemui.SystemUIContext.add;
import static com.nortetia.flyme.hook.statusbar.StatusBarHooks.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsFragmentTest {

    /** Weather settings reach the lock-screen hook's keys; other kinds are stored and broadcast. */
    @Test
    public void settingsAndPickedCityReachTheHooks() {
        // Makes AsyncTask work run on the calling thread, so any task the page or picker starts
        // completes inline.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PreferenceFragment page = Pages.open(NotificationSettingsFragment.class);
        // The page's own key names differ from the hook keys read below; this switch is read back
        // as KEYGUARD_WEATHER_SHOW.
        Pages.change(page, page.getString(R.string.pref_notification_weather_city_switch_key), true);
        Pages.change(page, page.getString(R.string.pref_notification_weather_provider_key), "k78");
        Pages.change(page, page.getString(R.string.pref_heads_up_snooze_length_key), 30);
        Pages.change(page, page.getString(R.string.pref_ticker_color_key), "#FFFF8800");
        // A key with no hook counterpart is still broadcast under its own name, as the last
        // assertion checks.
        Pages.change(page, page.getString(R.string.pref_notification_other_key), "x");

        Preference city = page.findPreference(page.getString(R.string.pref_notification_weather_city_key));
        // Calls the row's click listener directly; it starts the picker for a result, which the
        // next line reads back.
        city.getOnPreferenceClickListener().onPreferenceClick(city);
        Activity host = page.getActivity();
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        // The picker's result intent is handed back to the page as an activity result, with the
        // request's own intent.
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, CityPickerActivityTest.pick(request.intent, "深圳"));

        XSharedPreferences hook = Pages.hookPrefs();
        assertTrue(hook.getBoolean(ConstUtils.KEYGUARD_WEATHER_SHOW, false));
        // Each default differs from the value set, so a missing key fails.
        assertEquals("k78", hook.getString(ConstUtils.KEYGUARD_WEATHER_SOURCE, "sina"));
        // The stored city code is the picker's result unchanged.
        assertEquals("101280601|深圳", hook.getString(ConstUtils.KEYGUARD_WEATHER_CITY_CODE, null));
        assertEquals(30, hook.getInt(ConstUtils.HEADS_UP_SNOOZE_MS, 60));
        // The summary shows the picked row's full name, not the stored code.
        assertEquals("深圳,深圳,广东", city.getSummary());
        assertEquals("1", Pages.broadcast(ConstUtils.KEYGUARD_WEATHER_SHOW));
        assertEquals("k78", Pages.broadcast(ConstUtils.KEYGUARD_WEATHER_SOURCE));
        assertEquals("101280601|深圳", Pages.broadcast(ConstUtils.KEYGUARD_WEATHER_CITY_CODE));
        assertEquals("30", Pages.broadcast(ConstUtils.HEADS_UP_SNOOZE_MS));
        // Keys without a hook mapping are broadcast under the page's own key name.
        assertEquals("#FFFF8800", Pages.broadcast(page.getString(R.string.pref_ticker_color_key)));
        assertEquals("x", Pages.broadcast(page.getString(R.string.pref_notification_other_key)));
    }

    /** A picked city id that the city database lacks is shown as stored instead of crashing the page. */
    @Test
    public void cityMissingFromTheDatabaseShowsAsStored() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PreferenceFragment page = Pages.open(NotificationSettingsFragment.class);
        Preference city = page.findPreference(page.getString(R.string.pref_notification_weather_city_key));
        // onActivityResult is called directly with REQUEST_CITY, bypassing the picker, so the code
        // can be one the database lacks.
        try {
            page.onActivityResult(NotificationSettingsFragment.REQUEST_CITY, Activity.RESULT_OK,
                    new Intent().putExtra("result", "100000000|新城"));
            // With no database match, the summary falls back to the stored text.
            assertEquals("100000000|新城", city.getSummary());
            assertEquals("100000000|新城", Pages.broadcast(ConstUtils.KEYGUARD_WEATHER_CITY_CODE));
        } finally {
            // The other pages' tests start with no such city stored.
            city.getEditor().remove(city.getKey()).commit();
        }
    }

    /** Lock-screen rows: the clock gets its lunar line, the labels the custom colour, and a colour changed on the page retints them live. */
    @Test
    public void lockScreenRowsDriveTheKeyguardHooks() throws Throwable {
        // Clearing the static ShareManager instance makes it start fresh in this test instead of
        // keeping an earlier test's state.
        ReflectionHelpers.setStaticField(ShareManager.class, "instance", null);
        PreferenceFragment page = Pages.open(NotificationSettingsFragment.class);
        Pages.change(page, ConstUtils.KEYGUARD_LUNAR_SHOW, true);
        Pages.change(page, ConstUtils.KEYGUARD_LABEL_COLOR, "-1");
        Pages.change(page, ConstUtils.KEYGUARD_LABEL_CUSTOM_COLOR, "#FF00FF00");
        // start(null) comes from StatusBarHooks; the rows above are set before it runs.
        start(null);

        DigitalClockAndWeatherForLockScreen clock = new DigitalClockAndWeatherForLockScreen(systemUi());
        // onFinishInflate is invoked by reflection, as inflation would call it, so the clock view
        // sets itself up with the hook in place.
        call(clock, "onFinishInflate");
        TextView week = view(clock, "lock_week");
        // The lunar view is expected as child 1 of the layout that holds the week label.
        assertTrue(((LinearLayout) week.getParent()).getChildAt(1) instanceof KeyguardLunarView);
        AutoColorUtil util = (AutoColorUtil) call(AutoColorUtil.class, "new", systemUi());
        // With the label colour set to "-1", the custom colour #FF00FF00 is used, which equals
        // Color.GREEN.
        assertEquals(Color.GREEN, call(util, "getCurrentColor", false, 7));

        // Changing the custom colour after start retints the labels once the main looper is
        // drained, without calling start again.
        Pages.change(page, ConstUtils.KEYGUARD_LABEL_CUSTOM_COLOR, "#FFFF0000");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.RED, call(util, "getCurrentColor", false, 7));
    }

    /**
     * Panel rows: the open shade shows the saved background, and the text colour row recolours the
     * panel's labels, the tile labels whatever colour SystemUI gives them, and with the item-text
     * switch on a notification row's texts.
     */
    @Test
    public void panelRowsDriveThePanelHook() throws Throwable {
        // The background file is written before the page opens; 4 by 8 gives it a portrait shape.
        File saved = FileUtils.getNotificationBackground(null, false);
        saved.getParentFile().mkdirs();
        BitmapUtils.saveBitmapAsPng(Bitmap.createBitmap(4, 8, Bitmap.Config.ARGB_8888), saved);
        PreferenceFragment page = Pages.open(NotificationSettingsFragment.class);
        Pages.change(page, ConstUtils.NOTIFICATION_BACKGROUND_OPEN, true);
        Pages.change(page, ConstUtils.NOTIFICATION_LABEL_COLOR, "-1");
        Pages.change(page, ConstUtils.NOTIFICATION_LABEL_CUSTOM_COLOR, "#FF0000FF");
        Pages.change(page, ConstUtils.NOTIFICATION_CHANGE_ITEM_TEXT, true);
        start(null);

        NotificationPanelView panel = new NotificationPanelView(systemUi());
        TextView label = new TextView(panel.getContext());
        // add attaches each frame to the panel under an id name and returns it, so the label ends
        // up inside quick_settings_panel.
        add(panel, new FrameLayout(panel.getContext()), "quick_settings_panel").addView(label);
        add(panel, new FrameLayout(panel.getContext()), "header");
        call(panel, "onFinishInflate");
        // #FF0000FF equals Color.BLUE, the custom label colour set above.
        assertEquals(Color.BLUE, label.getCurrentTextColor());
        // setBarState is called with 0 so the panel applies the saved background; a non-null
        // background is the check.
        call(panel, "setBarState", 0, false, false);
        assertNotNull(panel.getBackground());

        QSDualTileLabel tileLabel = new QSDualTileLabel(systemUi());
        // SystemUI's white is replaced by the custom blue, as the first child's colour shows.
        call(tileLabel, "setTextColor", Color.WHITE);
        assertEquals(Color.BLUE, ((TextView) tileLabel.getChildAt(0)).getCurrentTextColor());
        NotificationData.Entry entry = new NotificationData.Entry();
        // inflateViews builds the entry's expanded view; with the item-text switch on, its first
        // text is blue.
        call(new PhoneStatusBar(systemUi()), "inflateViews", entry, null, false);
        assertEquals(Color.BLUE, ((TextView) ((ViewGroup) entry.expanded).getChildAt(0)).getCurrentTextColor());
    }

    /** Heads-up rows: forced open with the custom text colour tints a shown heads-up. */
    @Test
    public void headsUpRowsDriveTheHeadsUpHook() throws Throwable {
        PreferenceFragment page = Pages.open(NotificationSettingsFragment.class);
        Pages.change(page, ConstUtils.HEADS_UP_FORCED_OPEN, true);
        Pages.change(page, ConstUtils.HEADS_UP_TEXT_COLOR, "-1");
        Pages.change(page, ConstUtils.HEADS_UP_TEXT_CUSTOM_COLOR, "#FF00FF00");
        start(null);

        HeadsUpNotificationView headsUp = new HeadsUpNotificationView(systemUi());
        call(headsUp, "onAttachedToWindow");
        TextView title = new TextView(headsUp.getContext());
        // HeadsUpHookTest.entry builds an entry around the given title view, so the title's colour
        // shows the hook's tint.
        call(headsUp, "showNotification", HeadsUpHookTest.entry(title));
        assertEquals(Color.GREEN, title.getCurrentTextColor());
    }

    /** Status-bar rows: "none intercepted" clears a notification's intercept, and a header shortcut starts the app picked for it. */
    @Test
    public void statusBarRowsDriveTheStatusBarHooks() throws Throwable {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        PreferenceFragment page = Pages.open(NotificationSettingsFragment.class);
        // "1" is the interception type choice the test treats as none intercepted.
        Pages.change(page, ConstUtils.NOTIFICATION_INTERCEPTION_TYPE, "1");
        Pages.change(page, ConstUtils.TIME_VIEW_SINGLE_CLICK, "1");
        // The row's app picker stores the app under "<key>_package".
        page.getPreferenceManager().getSharedPreferences().edit()
                .putString(ConstUtils.TIME_VIEW_SINGLE_CLICK + "_package", pkg).commit();
        start(null);

        PhoneStatusBar bar = makeStatusBar();
        FlymeStatusBarNotification sbn = new FlymeStatusBarNotification("a", 1, new Notification());
        // The notification arrives intercepted; after addNotification the hook must have cleared
        // the flag.
        sbn.filter.intercept = true;
        call(bar, "addNotification", sbn, null);
        assertFalse(sbn.filter.intercept);

        StatusBarHeaderView header = new StatusBarHeaderView(systemUi());
        // The activity starter is set before onFinishInflate, so the time view's click has a
        // starter to go through.
        header.setActivityStarter(new PhoneStatusBar(header.getContext()));
        call(header, "onFinishInflate");
        header.mTime.performClick();
        // The started activity belongs to the package stored for the time-view row, which is the
        // app's own here.
        assertEquals(pkg, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getPackageName());
    }
}
