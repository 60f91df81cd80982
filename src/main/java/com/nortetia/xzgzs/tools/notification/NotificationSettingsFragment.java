/*
 * Builds the notification-center, heads-up, status bar, lock screen and gesture settings screen
 * from XML and binds entries through BasePreferenceFragment helpers. The weather city entry makes
 * a round trip: clicking it starts the city picker with REQUEST_CITY, and onActivityResult saves
 * the returned "id|name" string and calls updateCityPreference. That method resolves the id to a
 * display name through CityDatabase and can broadcast the value. currentCity holds the last
 * applied value, so picking the same city again is ignored. Some entries are removed depending on
 * FlymeUtils.isFlyme or on whether the platform exposes a heads-up visibility method.
 */
package com.nortetia.xzgzs.tools.notification;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.Settings;

import com.nortetia.flyme.common.reflect.BaseResourceUtils;
import com.nortetia.flyme.common.utils.FlymeUtils;
import com.nortetia.flyme.common.utils.StringUtils;
import com.nortetia.xzgzs.R;
import com.nortetia.xzgzs.tools.base.BasePreferenceFragment;

public class NotificationSettingsFragment extends BasePreferenceFragment {
    /**
     * The value last applied by updateCityPreference; a new pick is compared with it to skip
     * redundant writes and broadcasts.
     */
    private String currentCity;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for the city request is handled; a cancelled picker leaves the
        // stored value as it is.
        if (resultCode == Activity.RESULT_OK && REQUEST_CITY == requestCode) {
            String cityName = data.getStringExtra("result");
            if (!StringUtils.isEqual(cityName, currentCity)) {
                String key = getString(R.string.pref_notification_weather_city_key);
                PreferenceScreen preference = (PreferenceScreen) findPreference(key);
                // Writes through the preference's own SharedPreferences, so the value lands in the
                // same store that updateCityPreference reads from.
                SharedPreferences.Editor edit = preference.getSharedPreferences().edit();
                edit.putString(key, cityName);
                edit.apply();
                // addListener is false because initPreferences already attached the click
                // listener; broadcast is true so the new value is sent on.
                updateCityPreference(false, true, cityName);
            }
        }
    }

    @Override
    protected void initPreferences() {
        // The XML must be loaded first, because every init call below looks its entry up by key.
        addPreferencesFromResource(R.xml.notification_center_settings);
        initSwitchPreference(R.string.pref_notification_center_simple_mode_key);
        initSwitchPreference(R.string.pref_notification_center_show_always_key);
        initSwitchPreference(R.string.pref_notification_center_dynamic_icon_key);
        // The alpha picker is created first so it can be handed to the base color list as its
        // dependent.
        Preference alphaPicker = initColorPicker(R.string.pref_notification_center_base_alpha_key);
        initListPreferenceWithDependents(R.string.pref_notification_center_base_color_key, "0", "-1", alphaPicker);
        initListPreference(R.string.pref_notification_center_full_bg_color_key, "-1");
        initSwitchPreference(R.string.pref_notification_center_clear_other_key);
        // system heads-up snooze length, shown in seconds
        initSeekBarPreference(
                R.string.pref_heads_up_snooze_length_key,
                Settings.Global.getInt(getActivity().getContentResolver(),
                        "heads_up_snooze_length_ms", 1000 * 60) / 1000);
        ListPreference allHeadsUp = initListPreference(R.string.pref_heads_up_status_key, "-1");
        // The heads-up status list is removed when INotificationManager has no
        // getPackageHeadsUpVisibility(String, int), as checked by BaseResourceUtils.hasMethod.
        if (!BaseResourceUtils.hasMethod(
                "android.app.INotificationManager", "getPackageHeadsUpVisibility", String.class, int.class)) {
            getPreferenceScreen().removePreference(allHeadsUp);
        }
        // These two heads-up switches default to off.
        initSwitchPreferenceWithDefault(R.string.pref_heads_up_status_bar_key, false);
        initSwitchPreferenceWithDefault(R.string.pref_heads_up_notification_center_key, false);
        initSwitchPreference(R.string.pref_heads_up_forced_open);
        initSwitchPreference(R.string.pref_heads_up_horizontal_hide);
        initSwitchPreference(R.string.pref_heads_up_full_screen_hide);
        initListPreference(R.string.pref_heads_up_decay_ms, "-1");
        // List values are strings, so numeric defaults such as "60000" are given as text.
        initListPreference(R.string.pref_heads_up_interval_ms, "60000");
        initIconPreference(R.string.pref_heads_up_background);
        initListPreferenceWithDependents(R.string.pref_heads_up_text_color, "0", "-1",
                initColorPicker(R.string.pref_heads_up_text_custom_color));
        initMultiListPreference(R.string.pref_status_bar_key, null);
        initIconPreference(R.string.pref_ticker_enabled_key);
        Preference tickerPicker = initColorPicker(R.string.pref_ticker_color_key);
        initListPreferenceWithDependents(R.string.pref_ticker_text_size_key, "0", "-1", tickerPicker);
        initSwitchPreference(R.string.pref_use_letter_spacing_key);
        initSwitchPreference(R.string.pref_battery_enabled_key);
        initIconPreference(R.string.pref_battery_icon_key);
        initListPreference(R.string.pref_battery_text_size_key, "140");
        initSeekBarPreference(R.string.pref_battery_margin_top_key, 100);

        // Notification
        Preference textColorPicker = initColorPicker(R.string.pref_notification_text_color_key);
        // The text color mode list drives two dependents: the custom color picker and the
        // center-alignment switch returned by initSwitchPreference.
        initListPreferenceWithDependents(R.string.pref_notification_text_color_mode_key, "0", "-1", textColorPicker,
                initSwitchPreference(R.string.pref_notification_align_center_key));
        initListPreference(R.string.pref_notification_show_actions_key, "-1");
        initListPreference(R.string.pref_notification_show_items_key, "-1");
        initSwitchPreference(R.string.pref_notification_show_when_key);
        initListPreference(R.string.pref_notification_weather_provider_key, "sina");
        initSwitchPreference(R.string.pref_notification_weather_city_switch_key);
        initEditTextPreference(R.string.pref_notification_other_key);

        // Lock screen: the clock, lunar and label colour views listen for these live.
        initSwitchPreference(R.string.pref_keyguard_lunar_show);
        initSwitchPreference(R.string.pref_keyguard_analog_clock);
        initSwitchPreference(R.string.pref_keyguard_clock_show_second);
        initIconPreference(R.string.pref_keyguard_clock_icon);
        initListPreference(R.string.pref_keyguard_clock_size, "150");
        initSeekBarPreference(R.string.pref_keyguard_clock_transparency, 100);
        initListPreferenceWithDependents(R.string.pref_keyguard_label_color, "0", "-1",
                initColorPicker(R.string.pref_keyguard_label_custom_color));
        initSwitchPreference(R.string.pref_keyguard_notification_forced_open);
        initListPreference(R.string.pref_notification_interception_type, "0");

        // Header shortcuts: "1" starts the app picked for the row.
        initActionListPreference(R.string.pref_time_view_single_click, "0");
        initActionListPreference(R.string.pref_date_view_single_click, "0");
        initActionListPreference(R.string.pref_operator_view_single_click, "0");
        initActionListPreference(R.string.pref_setting_view_single_click, "0");
        initActionListPreference(R.string.pref_setting_view_long_click, "0");
        initActionListPreference(R.string.pref_edit_view_long_click, "0");
        initActionListPreference(R.string.pref_storage_view_long_click, "0");

        // Attaches the picker click listener and shows the stored city. There is no broadcast
        // here, because nothing has changed.
        updateCityPreference(true, false, null);

        // The blacklist entries are only looked up, not initialised, and both are passed as
        // dependents of the heads-up-all list.
        initListPreferenceWithDependents(R.string.pref_heads_up_all_key, "0", "2",
                findPreference(getResources().getString(R.string.pref_heads_up_noti_blacklist_key)),
                findPreference(getResources().getString(R.string.pref_heads_up_noti_blacklist_switch_key)));

        initActionListPreference(R.string.pref_gesture_notification_key, "0");
        initActionListPreference(R.string.pref_gesture_up_key, "0");
        initActionListPreference(R.string.pref_gesture_down_key, "0");
        // When FlymeUtils.isFlyme() is true, the half-screen gestures are kept and the left and
        // right gestures are removed from the category; otherwise the reverse. Each branch
        // initialises only the entries it keeps.
        if (FlymeUtils.isFlyme()) {
            initActionListPreference(R.string.pref_half_gesture_down_key, "0");
            initActionListPreference(R.string.pref_half_gesture_up_key, "0");
            removePreference(R.string.pref_notification_enable_category_key, R.string.pref_gesture_right_key);
            removePreference(R.string.pref_notification_enable_category_key, R.string.pref_gesture_left_key);
        } else {
            initActionListPreference(R.string.pref_gesture_right_key, "0");
            initActionListPreference(R.string.pref_gesture_left_key, "0");
            removePreference(R.string.pref_notification_enable_category_key, R.string.pref_half_gesture_down_key);
            removePreference(R.string.pref_notification_enable_category_key, R.string.pref_half_gesture_up_key);
        }
    }

    /**
     * Refreshes the city entry. addListener wires the click that starts the picker, and a null
     * weatherId means the stored value is read instead. The summary shows the database name for
     * the id before "|", so "X|Y" looks up X; an empty value shows weather_city_none. broadcast
     * sends the value, which may be null, through broadcastPreferenceValue.
     */
    public void updateCityPreference(boolean addListener, boolean broadcast, String weatherId) {
        String key = getString(R.string.pref_notification_weather_city_key);
        PreferenceScreen keyPreference = (PreferenceScreen) findPreference(key);
        if (addListener) {
            keyPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Uses the Intent attached to the preference, so the picker target comes from
                    // the preference definition.
                    Intent intent = preference.getIntent();
                    startActivityForResult(intent, REQUEST_CITY);
                    return true;
                }
            });
        }
        if (weatherId == null) {
            SharedPreferences sharedPreferences = keyPreference.getSharedPreferences();
            weatherId = sharedPreferences.getString(key, null);
        }
        if (StringUtils.isNotEmpty(weatherId)) {
            String cityId = weatherId;
            if (cityId.contains("|")) {
                cityId = cityId.substring(0, cityId.indexOf("|"));
            }
            CityDatabase cityDb = new CityDatabase(getActivity());
            CityDatabase.CityInfo city = cityDb.findCityByWeatherId(cityId);
            cityDb.close();
            // An id the database lacks shows as stored.
            keyPreference.setSummary(city != null ? city.getName() : weatherId);
        } else {
            keyPreference.setSummary(R.string.weather_city_none);
        }
        if (broadcast) {
            broadcastPreferenceValue(keyPreference, weatherId);
        }
        // Updated in every case, even when empty, so onActivityResult compares against exactly
        // what was last applied.
        currentCity = weatherId;
    }

    /**
     * The same request code is used when starting the picker and when checking the result in
     * onActivityResult.
     */
    public static int REQUEST_CITY = 1047;
}
