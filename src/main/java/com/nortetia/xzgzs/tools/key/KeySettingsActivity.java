/*
 * Builds the key and floating-button preference screen from two XML resources and binds switches,
 * action lists defaulting to "0", and a double-tap seek bar. It then removes the preferences that
 * do not apply to the device. When the SHELL_FINGERPRINT_KEY feature is enabled, the home up-slide
 * action is removed. Otherwise the home key touch and double-touch behaviour lists are removed, so
 * only one of the two sets is left.
 */
package com.nortetia.xzgzs.tools.key;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceGroup;

import com.nortetia.flyme.common.utils.FlymeFeatureUtils;
import com.nortetia.xzgzs.tools.R;
import com.nortetia.xzgzs.tools.base.BasePreferenceFragment;

public class KeySettingsActivity extends BasePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.key_settings);
        addPreferencesFromResource(R.xml.key_float_settings);

        initSwitchPreference(R.string.pref_sb_left_back);
        initSwitchPreference(R.string.pref_sb_right_menu);
        initActionListPreference(R.string.pref_home_single_click, "0");
        initActionListPreference(R.string.pref_home_double_click, "0");
        // This and the other two kept references exist so the feature check below can remove them
        // from the screen.
        ListPreference shellFpKey = initActionListPreference(R.string.pref_home_up_slide, "0");
        initActionListPreference(R.string.pref_home_long_Press, "0");
        initActionListPreference(R.string.pref_float_single_click, "0");
        initActionListPreference(R.string.pref_float_double_click, "0");
        initActionListPreference(R.string.pref_float_up_slide, "0");
        initActionListPreference(R.string.pref_float_down_slide, "0");
        initActionListPreference(R.string.pref_float_left_slide, "0");
        initActionListPreference(R.string.pref_float_right_slide, "0");
        ListPreference powerDoubleKey = initActionListPreference(R.string.pref_home_key_touch_behavior, "0");
        initSeekBarPreference(R.string.pref_double_tab_time, 300);
        initSwitchPreference(R.string.pref_volume_to_brightness);
        initActionListPreference(R.string.pref_home_single_click_expansion, "0");
        ListPreference rightRightKey = initActionListPreference(R.string.pref_home_double_touch_behavior, "0");

        // The three preferences are removed from the "key_setting" group, so they need to sit in
        // that group in the XML for the removal to affect them.
        PreferenceGroup category = (PreferenceGroup) findPreference("key_setting");
        if (FlymeFeatureUtils.isFeatureEnabled("SHELL_FINGERPRINT_KEY")) {
            category.removePreference(shellFpKey);
        } else {
            category.removePreference(powerDoubleKey);
            category.removePreference(rightRightKey);
        }
    }
}
