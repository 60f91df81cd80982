package com.nortetia.xzgzs.tools.statusbar;

import com.nortetia.xzgzs.tools.R;
import com.nortetia.xzgzs.tools.base.BasePreferenceFragment;

/**
 * Status bar icon switches shown by HideIconsActivity.
 */
public class StatusBarSettings extends BasePreferenceFragment {

    @Override
    protected void initPreferences() {
        // Loaded first because every init call below looks its preference up by key.
        addPreferencesFromResource(2131099656);
        initListPreference(2131165908, "0");        
        // Each of these switches starts off when no value is stored.
        initSwitchPreferenceWithDefault(2131165910, false);
        initSwitchPreferenceWithDefault(2131165911, false);
        initSwitchPreferenceWithDefault(2131165907, false);
        initSwitchPreferenceWithDefault(2131165916, false);
        initSwitchPreferenceWithDefault(2131165901, false);
        initSwitchPreferenceWithDefault(2131165903, false);
        initSwitchPreferenceWithDefault(2131165902, false);
        initSwitchPreferenceWithDefault(2131165909, false);
        initSwitchPreferenceWithDefault(2131165913, false);
        initSwitchPreferenceWithDefault(2131165900, false);
        initSwitchPreferenceWithDefault(2131165904, false);
        initSwitchPreferenceWithDefault(2131165915, false);
        initSwitchPreferenceWithDefault(2131165906, false);
        initSwitchPreferenceWithDefault(2131165905, false);
        initSwitchPreferenceWithDefault(R.string.pref_status_bar_hide_speakerphone, false);
    }

}
