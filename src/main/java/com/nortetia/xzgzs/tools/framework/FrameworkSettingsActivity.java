package com.nortetia.xzgzs.tools.framework;

import android.os.Bundle;

import com.nortetia.xzgzs.tools.base.BasePreferenceFragment;

/**
 * Two preference resources are merged into one screen, in the order they are added.
 */
public class FrameworkSettingsActivity extends BasePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(2131099650);
        addPreferencesFromResource(2131099649);

        // The init calls must follow both addPreferencesFromResource calls, because the
        // preferences exist only after loading.
        initSwitchPreference(2131165737);
        initSeekBarPreference(2131165735, 0);
        initSeekBarPreference(2131165736, 784);
        initSeekBarPreference(2131165837, 10);
        initSwitchPreference(2131165838);
        initSwitchPreference(2131165840);
        initSwitchPreference(2131165839);
        initSwitchPreference(2131165932);
        initSwitchPreference(2131165740);
        initSwitchPreference(2131165741);
        initSwitchPreference(2131165738);
        initSwitchPreference(2131165739);
    }
}
