/*
 * Binds a screen of icon-hiding preferences. It loads the icon settings XML, then ties one list
 * preference and a series of switches to their stored keys through BasePreferenceFragment helpers.
 */
package com.nortetia.xzgzs.tools.statusbar;

import com.nortetia.xzgzs.tools.R;
import com.nortetia.xzgzs.tools.base.BasePreferenceFragment;

public class StatusBarSettings extends BasePreferenceFragment {

    @Override
    protected void initPreferences() {
        // Loads the XML first so every key bound below already exists on this screen.
        addPreferencesFromResource(R.xml.statusbar_icon_settings);
        // The list is bound with the string "0", the same value the other settings screens pass
        // for their list preferences.
        initListPreference(R.string.pref_status_bar_hide_network_type, "0");        
        // Each switch from here down is bound with false as its default argument, so a switch with
        // no stored value starts off.
        initSwitchPreferenceWithDefault(R.string.pref_status_bar_hide_sim1, false);
        initSwitchPreferenceWithDefault(R.string.pref_status_bar_hide_sim2, false);
        initSwitchPreferenceWithDefault(R.string.pref_status_bar_hide_network_out_icon, false);
        initSwitchPreferenceWithDefault(R.string.pref_status_bar_hide_wifi_icon, false);
        initSwitchPreferenceWithDefault(R.string.pref_status_bar_hide_battery_icon, false);
        initSwitchPreferenceWithDefault(R.string.pref_status_bar_hide_clock, false);
        initSwitchPreferenceWithDefault(R.string.pref_status_bar_hide_bluetooth, false);
        initSwitchPreferenceWithDefault(R.string.pref_status_bar_hide_silent, false);
        initSwitchPreferenceWithDefault(R.string.pref_status_bar_hide_vibrate, false);
        initSwitchPreferenceWithDefault(R.string.pref_status_bar_hide_alarm, false);
        initSwitchPreferenceWithDefault(R.string.pref_status_bar_hide_gps, false);
        initSwitchPreferenceWithDefault(R.string.pref_status_bar_hide_vpn, false);
        initSwitchPreferenceWithDefault(R.string.pref_status_bar_hide_keyboard, false);
        initSwitchPreferenceWithDefault(R.string.pref_status_bar_hide_headset, false);
        initSwitchPreferenceWithDefault(R.string.pref_status_bar_hide_speakerphone, false);
    }

}
