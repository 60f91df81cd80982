package com.nortetia.xzgzs.tools.notification;

import android.app.Activity;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.xzgzs.tools.Pages;
import com.nortetia.xzgzs.tools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import de.robv.android.xposed.XSharedPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsFragmentTest {

    /** Weather settings reach the lock-screen hook's keys; other kinds are stored and broadcast. */
    @Test
    public void settingsAndPickedCityReachTheHooks() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PreferenceFragment page = Pages.open(NotificationSettingsFragment.class);
        Pages.change(page, page.getString(R.string.pref_notification_weather_city_switch_key), true);
        Pages.change(page, page.getString(R.string.pref_notification_weather_provider_key), "k78");
        Pages.change(page, page.getString(R.string.pref_heads_up_snooze_length_key), 30);
        Pages.change(page, page.getString(R.string.pref_ticker_color_key), "#FFFF8800");
        Pages.change(page, page.getString(R.string.pref_notification_other_key), "x");

        Preference city = page.findPreference(page.getString(R.string.pref_notification_weather_city_key));
        city.getOnPreferenceClickListener().onPreferenceClick(city);
        Activity host = page.getActivity();
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, CityPickerActivityTest.pick(request.intent, "深圳"));

        XSharedPreferences hook = Pages.hookPrefs();
        assertTrue(hook.getBoolean(ConstUtils.KEYGUARD_WEATHER_SHOW, false));
        assertEquals("k78", hook.getString(ConstUtils.KEYGUARD_WEATHER_SOURCE, "sina"));
        assertEquals("101280601|深圳", hook.getString(ConstUtils.KEYGUARD_WEATHER_CITY_CODE, null));
        assertEquals(30, hook.getInt(ConstUtils.HEADS_UP_SNOOZE_MS, 60));
        assertEquals("深圳,深圳,广东", city.getSummary());
        assertEquals("1", Pages.broadcast(ConstUtils.KEYGUARD_WEATHER_SHOW));
        assertEquals("k78", Pages.broadcast(ConstUtils.KEYGUARD_WEATHER_SOURCE));
        assertEquals("101280601|深圳", Pages.broadcast(ConstUtils.KEYGUARD_WEATHER_CITY_CODE));
        assertEquals("30", Pages.broadcast(ConstUtils.HEADS_UP_SNOOZE_MS));
        assertEquals("#FFFF8800", Pages.broadcast(page.getString(R.string.pref_ticker_color_key)));
        assertEquals("x", Pages.broadcast(page.getString(R.string.pref_notification_other_key)));
    }
}
