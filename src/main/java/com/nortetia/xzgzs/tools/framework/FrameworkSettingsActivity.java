/*
 * Builds one preference screen from the caller and flash XML resources, then binds each switch and
 * seek bar by its key string through BasePreferenceFragment helpers. Both resources are added
 * first, so the preferences the init calls name are already on the screen. The calls cover caller
 * flash timing, notification flash behaviour, pocket detection and how a caller's name and note
 * are shown.
 */
package com.nortetia.xzgzs.tools.framework;

import android.os.Bundle;

import com.nortetia.xzgzs.tools.R;
import com.nortetia.xzgzs.tools.base.BasePreferenceFragment;

public class FrameworkSettingsActivity extends BasePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.framework_caller_settings);
        addPreferencesFromResource(R.xml.framework_flash_settings);

        initSwitchPreference(R.string.pref_caller_flash_light_open);
        initSeekBarPreference(R.string.pref_caller_flash_light_delay, 0);
        initSeekBarPreference(R.string.pref_caller_flash_light_interval, 784);
        initSeekBarPreference(R.string.pref_notification_flash_light_interval, 10);
        initSwitchPreference(R.string.pref_notification_flash_light_open);
        initSwitchPreference(R.string.pref_notification_flash_only_off);
        initSwitchPreference(R.string.pref_notification_flash_light_repeat);
        initSwitchPreference(R.string.pref_wake_pocket_detection);
        initSwitchPreference(R.string.pref_caller_pocket_detection);
        initSwitchPreference(R.string.pref_caller_show_note);
        initSwitchPreference(R.string.pref_caller_hide_name);
        initSwitchPreference(R.string.pref_caller_only_notification);
    }
}
