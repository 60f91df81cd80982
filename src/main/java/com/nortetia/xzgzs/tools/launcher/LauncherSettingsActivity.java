/*
 * Launcher and badge preference screen built from one XML resource. List preferences show their
 * selected entry as their title. Some lists enable a dependent colour or icon picker only while a
 * particular value is selected. setupListPreference handles two dependents, each with its own
 * trigger value. On every change it updates the title, re-checks both dependents and broadcasts
 * the new value.
 */
package com.nortetia.xzgzs.tools.launcher;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import com.nortetia.xzgzs.tools.R;
import com.nortetia.xzgzs.tools.base.BasePreferenceFragment;

public class LauncherSettingsActivity extends BasePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.launcher_settings);

        initListPreferenceWithDependents(R.string.pref_app_launcher_badges_font_color_type, "#FFFFFFFF", "-1",
                initColorPickerWithDefault(R.string.pref_app_launcher_badges_custom_font_color, null));
        // A value of "-1" enables the custom background colour picker, and "0" enables the badge
        // icon picker; any other value disables both.
        setupListPreference(R.string.pref_app_launcher_badges_bg_color_type, "#FFFF0000", "-1",
                initColorPickerWithDefault(R.string.pref_app_launcher_badges_custom_bg_color, null), "0",
                initIconPreference(R.string.pref_app_launcher_badges_icon));
        initListPreference(R.string.pref_app_launcher_badges_size, "0.15");
        initListPreference(R.string.pref_auto_wallpaper_cycle, "180");
        initSeekBarPreference(R.string.pref_launcher_icon_size, 100);
        initListPreference(R.string.pref_launcher_row_size, "5");
        initListPreference(R.string.pref_launcher_column_size, "4");
        initSeekBarPreference(R.string.pref_launcher_label_size, 100);
        initListPreference(R.string.pref_home_default_screen, "0");
        initSwitchPreference(R.string.pref_launcher_label_hide);
        initSwitchPreference(R.string.pref_launcher_lock);
        initListPreferenceWithDependents(R.string.pref_launcher_label_color, "0", "-1",
                initColorPicker(R.string.pref_launcher_label_custom_color));
        initListPreference(R.string.pref_launcher_hotseat_size, "0");

    }

    protected ListPreference setupListPreference(int key, final String defVal, final String trigger,
                                                 final Preference dependent, final String trigger2, final Preference dependent2) {
        final ListPreference listPreference = (ListPreference) findPreference(getResources().getString(key));
        String value = listPreference.getValue();
        // When nothing is stored, defVal only picks the title. The enable checks below compare
        // against getValue(), which is still null, so both dependents start disabled.
        int index = listPreference.findIndexOfValue(value != null ? value : defVal);
        if (index != -1) {
            listPreference.setTitle(listPreference.getEntries()[index]);
        }
        // fixup preference state
        if (trigger != null) {
            dependent.setEnabled(trigger.equals(listPreference.getValue()));
        }
        if (trigger2 != null) {
            dependent2.setEnabled(trigger2.equals(listPreference.getValue()));
        }
        listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Assumes newValue is one of the list's entry values, because the index is used
                // without a -1 check.
                int index = listPreference.findIndexOfValue(newValue.toString());
                CharSequence[] entries = listPreference.getEntries();
                listPreference.setTitle(entries[index]);
                if (trigger != null) {
                    dependent.setEnabled(trigger.equals(newValue));
                }
                if (trigger2 != null) {
                    dependent2.setEnabled(trigger2.equals(newValue));
                }
                // Returning true lets the list store newValue; the broadcast runs before that
                // store takes place.
                broadcastPreferenceValue(preference, newValue.toString());
                return true;
            }
        });

        return listPreference;
    }
}
