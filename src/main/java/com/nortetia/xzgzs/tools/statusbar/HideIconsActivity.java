/*
 * Shows the icon-hiding preference screen: the title comes from the launching intent's data
 * string, and the base activity hosts the StatusBarSettings fragment that createPreferenceFragment
 * supplies.
 */
package com.nortetia.xzgzs.tools.statusbar;

import android.os.Bundle;

import com.nortetia.xzgzs.tools.base.BaseSettingActivity;
import com.nortetia.xzgzs.tools.base.BasePreferenceFragment;

public class HideIconsActivity extends BaseSettingActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getDataString());
    }

    @Override
    protected BasePreferenceFragment createPreferenceFragment(Bundle savedInstanceState) {
        return new StatusBarSettings();
    }


}
