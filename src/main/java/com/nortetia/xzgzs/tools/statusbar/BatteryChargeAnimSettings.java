package com.nortetia.xzgzs.tools.statusbar;

import android.preference.Preference;
import android.preference.SwitchPreference;
import android.provider.Settings;

import com.nortetia.xzgzs.tools.R;
import com.nortetia.xzgzs.tools.base.BasePreferenceFragment;

/**
 * Battery and status bar options, plus the charge animation switch stored in Settings.System.
 */
public class BatteryChargeAnimSettings extends BasePreferenceFragment{
       /**
        * Must stay equal to the literal written in the change listener, or reads and writes use
        * different keys.
        */
       private static String batteryChargeAnimKey = "statusbar_battery_charge_anim";


    @Override
    protected void initPreferences() {
        // Both XML files must be loaded before the init calls below, since those look preferences
        // up by key.
        addPreferencesFromResource(2131099657);
        addPreferencesFromResource(2131099659);
        initListPreferenceWithDependents(2131165733, "0", "-1",
                        initEditTextPreference(2131165744),
                        initEditTextPreference(2131165745));
        
        initIconPreference(2131165851);
        initIconPreference(2131165886);
        initIconPreference(2131165861);
        initIconPreference(2131165853);
        initIconPreference(2131165880);
        initIconPreference(2131165861);
        initIconPreference(2131165881);
        initIconPreference(2131165860);
        initIconPreference(2131165884);
        initIconPreference(2131165883);
        initSwitchPreference(2131165863);
        initSwitchPreference(2131165864);
        initSwitchPreference(2131165867);
        initSwitchPreference(2131165866);
        initColorPicker(2131165868);
        initSwitchPreference(2131165865);
        
        initListPreferenceWithDependents(2131165874,"0", "-1",
                initListPreference(2131165896,"0"),
                initSwitchPreference(2131165879),
                initSwitchPreference(2131165869),
                initSwitchPreference(2131165855),
                initSwitchPreference(2131165854),
                initSwitchPreference(2131165878)
                );
        initSwitchPreference(2131165801);
        initSwitchPreference(2131165796);
       
        // findPreference only finds this switch because the XML was added first; otherwise the
        // cast result is null.
        SwitchPreference chargeAnimSwitch =
                (SwitchPreference) findPreference(getResources().getString(2131165852));
        // A missing key reads as 0, so the switch starts off; only the value 1 counts as on.
        boolean isOn = Settings.System.getInt(getActivity().getContentResolver(), batteryChargeAnimKey, 0)==1;
        chargeAnimSwitch.setChecked(isOn);
        chargeAnimSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Stores 1 or 0 and returns true so the switch keeps the new state.
                Settings.System.putInt(getActivity().getContentResolver(), "statusbar_battery_charge_anim", (Boolean) newValue ? 1 : 0);
                return true;
            }
        });
        initMultiListPreference(2131165894,null);
        initMultiListPreference(2131165919,null);
        initSeekBarPreference(2131165923, 100);
        initListPreference(2131165918, "0");
        initSwitchPreferenceWithDefault(2131165922, false);
        initSwitchPreferenceWithDefault(2131165921, false);
        initListPreference(2131165842,"0");
        initSwitchPreference(R.string.pref_notification_hide_icon_open);
        initColorPicker(2131165920);
        initColorPicker(2131165899);
        initSeekBarPreference(2131165786, 1000);
        initSeekBarPreference(2131165803, 1000);
        initListPreference(2131165785,"0");
        initListPreference(2131165802,"0");
    }

    /**
     * Adds nothing beyond the base start.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

}
