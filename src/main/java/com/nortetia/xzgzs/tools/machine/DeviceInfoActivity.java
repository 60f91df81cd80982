/*
 * Shows a preference screen for the device identity values, loaded from the deviceinfo XML.
 */
package com.nortetia.xzgzs.tools.machine;

import android.os.Build;
import android.os.Bundle;

import com.nortetia.xzgzs.R;
import com.nortetia.xzgzs.tools.base.BasePreferenceFragment;

public class DeviceInfoActivity extends BasePreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.deviceinfo);
        // Build.BRAND and Build.MODEL are passed as the defaults for the manufacturer and device
        // entries.
        initEditTextPreferenceWithDefault(R.string.pref_deviceinfo_manufacture_key, Build.BRAND);
        initEditTextPreferenceWithDefault(R.string.pref_deviceinfo_device_key, Build.MODEL);
    }
}
