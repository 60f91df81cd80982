/*
 * Builds one preference screen from the battery and layout XML resources, and binds each entry to
 * its stored key through BasePreferenceFragment helpers called from initPreferences. The battery
 * charge animation switch is the exception. It is read from and written to a system-wide
 * Settings.System integer, so its checked state follows that setting rather than the fragment's
 * own stored value. Java evaluates the nested init calls passed to
 * initListPreferenceWithDependents before that call runs, so the dependent preferences are bound
 * before the list that governs them.
 */
package com.nortetia.xzgzs.tools.statusbar;

import android.preference.Preference;
import android.preference.SwitchPreference;
import android.provider.Settings;

import com.nortetia.xzgzs.tools.R;
import com.nortetia.xzgzs.tools.base.BasePreferenceFragment;

public class BatteryChargeAnimSettings extends BasePreferenceFragment{
       /**
        * Name of the Settings.System integer behind the charge animation switch, where 1 means on.
        * It is a separate string from the preference key resource used to find the switch.
        */
       private static String batteryChargeAnimKey = "statusbar_battery_charge_anim";


    @Override
    protected void initPreferences() {
        // Both resources are added before any lookup because findPreference below can only find
        // keys that are already part of this screen.
        addPreferencesFromResource(R.xml.statusbar_battery_settings);
        addPreferencesFromResource(R.xml.statusbar_layout_settings);
        initListPreferenceWithDependents(R.string.pref_battery_format_type, "0", "-1",
                        initEditTextPreference(R.string.pref_custom_battery_format_left),
                        initEditTextPreference(R.string.pref_custom_battery_format_right));
        
        initIconPreference(R.string.pref_sb_alarm_icon);
        initIconPreference(R.string.pref_sb_wifi_icon);
        initIconPreference(R.string.pref_sb_headset_icon);
        initIconPreference(R.string.pref_sb_battery_icon);
        initIconPreference(R.string.pref_sb_signal_icon);
        initIconPreference(R.string.pref_sb_headset_icon);
        initIconPreference(R.string.pref_sb_silent_icon);
        initIconPreference(R.string.pref_sb_gps_icon);
        initIconPreference(R.string.pref_sb_vpn_icon);
        initIconPreference(R.string.pref_sb_vibrate_icon);
        initSwitchPreference(R.string.pref_sb_line_battery);
        initSwitchPreference(R.string.pref_sb_line_battery_anim);
        initSwitchPreference(R.string.pref_sb_line_battery_gradient);
        initSwitchPreference(R.string.pref_sb_line_battery_custom_color);
        initColorPicker(R.string.pref_sb_line_battery_main_color);
        initSwitchPreference(R.string.pref_sb_line_battery_bottom);
        
        initListPreferenceWithDependents(R.string.pref_sb_overall_layout,"0", "-1",
                initListPreference(R.string.pref_status_bar_clock_position,"0"),
                initSwitchPreference(R.string.pref_sb_signal_cluster_left),
                initSwitchPreference(R.string.pref_sb_notification_icon_right),
                initSwitchPreference(R.string.pref_sb_connection_rate_left),
                initSwitchPreference(R.string.pref_sb_battery_percent_left),
                initSwitchPreference(R.string.pref_sb_show_carrier_label)
                );
        initSwitchPreference(R.string.pref_keyguard_status_bar_change);
        initSwitchPreference(R.string.pref_keyguard_hide_carrier_label);
       
        // The key must resolve to a SwitchPreference in the loaded XML. A missing key yields null
        // and the following calls throw, and another preference type fails the cast.
        SwitchPreference chargeAnimSwitch =
                (SwitchPreference) findPreference(getResources().getString(R.string.pref_sb_battery_charge_anim));
        // A missing setting reads as 0, so the switch starts off. Only the exact value 1 counts as
        // on.
        boolean isOn = Settings.System.getInt(getActivity().getContentResolver(), batteryChargeAnimKey, 0)==1;
        chargeAnimSwitch.setChecked(isOn);
        chargeAnimSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Stores true as 1 and false as 0. Returning true lets the switch show the new
                // state.
                Settings.System.putInt(getActivity().getContentResolver(), batteryChargeAnimKey, (Boolean) newValue ? 1 : 0);
                return true;
            }
        });
        initMultiListPreference(R.string.pref_status_bar_bold_font_labels,null);
        initMultiListPreference(R.string.pref_status_bar_italic_font_labels,null);
        initSeekBarPreference(R.string.pref_status_bar_text_font_size, 100);
        initListPreference(R.string.pref_status_bar_icon_network_position, "0");
        initSwitchPreferenceWithDefault(R.string.pref_status_bar_reduce_padding, false);
        initSwitchPreferenceWithDefault(R.string.pref_status_bar_reduce_icon_padding, false);
        initListPreference(R.string.pref_notification_hide_icon_type,"0");
        initSwitchPreference(R.string.pref_notification_hide_icon_open);
        initColorPicker(R.string.pref_status_bar_light_color);
        initColorPicker(R.string.pref_status_bar_dark_color);
        initSeekBarPreference(R.string.pref_home_status_bar_scale, 1000);
        initSeekBarPreference(R.string.pref_keyguard_status_bar_scale, 1000);
        initListPreference(R.string.pref_home_status_bar_position,"0");
        initListPreference(R.string.pref_keyguard_status_bar_position,"0");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
