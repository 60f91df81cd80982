package com.nortetia.xzgzs.tools.key;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceGroup;

import com.nortetia.flyme.common.utils.FlymeFeatureUtils;
import com.nortetia.xzgzs.tools.base.BasePreferenceFragment;

public class KeySettingsActivity extends BasePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(2131099652);
        addPreferencesFromResource(2131099658);

        initSwitchPreference(2131165862);
        initSwitchPreference(2131165876);
        initActionListPreference(2131165783, "0");
        initActionListPreference(2131165779, "0");
        // This one, powerDoubleKey and rightRightKey are kept so that one side can be removed
        // below.
        ListPreference shellFpKey = initActionListPreference(2131165787, "0");
        initActionListPreference(2131165782, "0");
        initActionListPreference(2131165760, "0");
        initActionListPreference(2131165756, "0");
        initActionListPreference(2131165761, "0");
        initActionListPreference(2131165757, "0");
        initActionListPreference(2131165758, "0");
        initActionListPreference(2131165759, "0");
        ListPreference powerDoubleKey = initActionListPreference(2131165781, "0");
        initSeekBarPreference(2131165753, 300);
        initSwitchPreference(2131165931);
        initActionListPreference(2131165784, "0");
        ListPreference rightRightKey = initActionListPreference(2131165780, "0");

        // All three kept preferences must sit directly in the "key_setting" group for the removals
        // to work.
        PreferenceGroup category = (PreferenceGroup) findPreference("key_setting");
        // With the feature on, only shellFpKey is hidden. Otherwise powerDoubleKey and
        // rightRightKey are hidden, so exactly one side shows.
        if (FlymeFeatureUtils.isFeatureEnabled("SHELL_FINGERPRINT_KEY")) {
            category.removePreference(shellFpKey);
        } else {
            category.removePreference(powerDoubleKey);
            category.removePreference(rightRightKey);
        }
    }
}
