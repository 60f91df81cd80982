package com.nortetia.xzgzs.tools.launcher;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import com.nortetia.xzgzs.tools.base.BasePreferenceFragment;

public class LauncherSettingsActivity extends BasePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(2131099654);

        initListPreferenceWithDependents(2131165699, "#FFFFFFFF", "-1",
                initColorPickerWithDefault(2131165698, null));
        // List value "-1" enables the color picker, and "0" enables the icon preference.
        setupListPreference(2131165696, "#FFFF0000", "-1",
                initColorPickerWithDefault(2131165697, null), "0",
                initIconPreference(2131165700));
        initListPreference(2131165701, "0.15");
        initListPreference(2131165728, "180");
        initSeekBarPreference(2131165816, 100);
        initListPreference(2131165823, "5");
        initListPreference(2131165811, "4");
        initSeekBarPreference(2131165820, 100);
        initListPreference(2131165778, "0");
        initSwitchPreference(2131165819);
        initSwitchPreference(2131165821);
        initListPreferenceWithDependents(2131165817, "0", "-1",
                initColorPicker(2131165818));
        initListPreference(2131165815, "0");

    }

    /**
     * Titles the list with its chosen entry. Each dependent is enabled only while the list holds
     * its trigger value. A null trigger leaves that dependent untouched.
     */
    protected ListPreference setupListPreference(int key, final String defVal, final String trigger,
                                                 final Preference dependent, final String trigger2, final Preference dependent2) {
        final ListPreference listPreference = (ListPreference) findPreference(getResources().getString(key));
        String value = listPreference.getValue();
        // defVal picks the title only when nothing is stored. An index of -1 leaves the title as
        // it is.
        int index = listPreference.findIndexOfValue(value != null ? value : defVal);
        if (index != -1) {
            listPreference.setTitle(listPreference.getEntries()[index]);
        }
        // fixup preference state
        if (trigger != null) {
            // Enable state uses the stored value, not defVal, so with nothing stored both
            // dependents start disabled.
            dependent.setEnabled(trigger.equals(listPreference.getValue()));
        }
        if (trigger2 != null) {
            dependent2.setEnabled(trigger2.equals(listPreference.getValue()));
        }
        listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue must be one of the list values, because entries[index] is read with no
                // -1 check.
                int index = listPreference.findIndexOfValue(newValue.toString());
                CharSequence[] entries = listPreference.getEntries();
                listPreference.setTitle(entries[index]);
                if (trigger != null) {
                    dependent.setEnabled(trigger.equals(newValue));
                }
                if (trigger2 != null) {
                    dependent2.setEnabled(trigger2.equals(newValue));
                }
                // Broadcast before returning true, so the new value goes out before the preference
                // stores it.
                broadcastPreferenceValue(preference, newValue.toString());
                return true;
            }
        });

        return listPreference;
    }
}
