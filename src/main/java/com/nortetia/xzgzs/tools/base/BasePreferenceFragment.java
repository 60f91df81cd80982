/*
 * Wires the preferences of a settings screen to their stored values and announces every change
 * through a broadcast. onCreate sets the shared-preferences mode and then calls initPreferences,
 * where subclasses call the init helpers to look up each preference by its string-resource key.
 * The helpers set the title from the current value and enable or disable dependent preferences.
 * Each helper also installs a change listener that updates the title and calls
 * broadcastPreferenceValue. Preferences that implement Refreshable are collected in refreshables,
 * and onStart asks each of them to refresh.
 */
package com.nortetia.xzgzs.tools.base;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.SwitchPreference;
import android.util.Log;

import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.common.utils.StringUtils;
import com.nortetia.xzgzs.tools.controls.ActionListPreference;
import com.nortetia.xzgzs.tools.controls.ColorPickerPreference;
import com.nortetia.xzgzs.tools.controls.IconPreference;
import com.nortetia.xzgzs.tools.controls.MultiListPreference;
import com.nortetia.xzgzs.tools.controls.SeekBarPreference;
import com.nortetia.remote.tools.policy.ShareManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Base fragment that binds preferences and broadcasts their changes.
 */

public class BasePreferenceFragment extends PreferenceFragment {

    /**
     * Filled by initActionListPreference, initIconPreference and initEditTextPreferenceWithDefault
     * during initPreferences, then walked in onStart; entries are never removed.
     */
    private List<Refreshable> refreshables;

    public BasePreferenceFragment()
    {
        refreshables = new ArrayList<>();
    }
    /**
     * expectedValue is passed as isEq with an empty dependents array, so no other preference is
     * enabled or disabled here; only the title and broadcast listener are installed.
     */
    protected ListPreference initListPreference(int keyId, String expectedValue) {

        return initListPreferenceWithDependents(keyId, null, expectedValue);
    }

    protected SwitchPreference initSwitchPreference(int keyId) {
        return initSwitchPreferenceWithDefault(keyId,false);
    }

    protected ColorPickerPreference initColorPicker(int keyId) {
        return initColorPickerWithDefault(keyId,null);
    }

    /**
     * When a stored hex exists it becomes the title; otherwise a non-null defaultValue is both
     * stored via setColorHex and shown. The listener mirrors every new value into the title before
     * broadcasting it.
     */
    protected ColorPickerPreference initColorPickerWithDefault(int keyId, String defaultValue) {
        final ColorPickerPreference colorPickerPreference = (ColorPickerPreference) findPreference(getResources().getString(keyId));
        String colorHex = colorPickerPreference.getColorHex();
        if (colorHex != null) {
            colorPickerPreference.setTitle(colorPickerPreference.getColorHex());
        }
        else
        {
            if (defaultValue != null)
            {
                colorPickerPreference.setColorHex(defaultValue);
                colorPickerPreference.setTitle(defaultValue);
            }
        }
        colorPickerPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                colorPickerPreference.setTitle(o.toString());
                broadcastPreferenceValue(preference, o.toString());
                return true;
            }
        });
        return colorPickerPreference;
    }

    /**
     * @param reset clear the stored preferences
     */
    public void resetSharedPreferences(boolean reset) {
        // Applies the same mode as onCreate before reading the store, so the editor clears the
        // same preferences file the screen uses.
        getPreferenceManager().setSharedPreferencesMode(FileUtils.modeFlags);
        SharedPreferences sharedPreferences = getPreferenceManager().getSharedPreferences();
        if (reset) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.clear(); // delete old preferences
            editor.apply();
        }
    }



    /**
     * The preference is registered for refresh before the shared list setup runs; the returned
     * object is the same instance, cast back from ListPreference.
     */
    protected ActionListPreference initActionListPreference(int keyId, String expectedValue) {
        final ActionListPreference actionListPreference = (ActionListPreference) findPreference(getResources().getString(keyId));
        refreshables.add(actionListPreference);
        return (ActionListPreference) initListPreference(keyId, expectedValue);
    }
    protected IconPreference initIconPreference(int keyId) {
        final IconPreference iconPreference = (IconPreference) findPreference(getResources().getString(keyId));
        // Registered so onStart refreshes it, and refreshed once here so the first display matches
        // the stored value; a null new value is broadcast as null rather than the string "null".
        refreshables.add(iconPreference);
        iconPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                broadcastPreferenceValue(preference, o == null? null : o.toString());
                return true;
            }
        });
        iconPreference.refresh();
        return iconPreference;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mode must be set before initPreferences runs, because every init helper reads values
        // through this preference manager.
        getPreferenceManager().setSharedPreferencesMode(FileUtils.modeFlags);
        initPreferences();
    }
    /**
     * Hook for subclasses; each init helper casts the result of findPreference and dereferences
     * it, so every key used must already exist in the loaded preference hierarchy.
     */
    protected void initPreferences()
    {

    }

    @Override
    public void onStart() {

        // Runs on every start, not only the first, so refreshable preferences pick up values
        // written while the fragment was stopped.
        super.onStart();
        for (Refreshable refreshable:refreshables
             ) {
            refreshable.refresh();
        }
    }

    protected EditTextPreference initEditTextPreference(int keyId) {
        return initEditTextPreferenceWithDefault(keyId,null);
    }

    /**
     * originalTitle is captured before the title is replaced, so clearing the text can restore it
     * later.
     */
    protected EditTextPreference initEditTextPreferenceWithDefault(int keyId, final String defaultValue)
    {
        final EditTextPreference editTextPreference = (EditTextPreference) findPreference(getResources().getString(keyId));
        final CharSequence originalTitle = editTextPreference.getTitle();
        if (StringUtils.isNotEmpty(editTextPreference.getText())) {
            editTextPreference.setTitle(editTextPreference.getText());
        }
        else {
            if (defaultValue != null) {
                editTextPreference.setTitle(defaultValue);
                editTextPreference.setText(defaultValue);
            }
        }
        editTextPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // An empty entry never broadcasts an empty string when a default exists: with
                // defaultValue "8080", clearing the field shows and broadcasts "8080"; with no
                // default it restores the original title and broadcasts "".
                if (StringUtils.isNotEmpty(newValue.toString())) {
                    preference.setTitle(newValue.toString());

                    broadcastPreferenceValue(preference, newValue.toString());
                }
                else {
                    if (defaultValue == null) {
                        preference.setTitle(originalTitle);
                        broadcastPreferenceValue(preference, "");
                    }
                    else
                    {
                        preference.setTitle(defaultValue);
                        broadcastPreferenceValue(preference, defaultValue);
                    }
                }
                return true;
            }
        });
        if (editTextPreference instanceof Refreshable)
            refreshables.add((Refreshable) editTextPreference);
        return editTextPreference;
    }

    protected ListPreference initListPreferenceWithListener(final int keyId, final OnPreferenceChangeListener listener, final String defaultValue, final String isEq, final Preference... preferences) {
        final ListPreference listPreference = (ListPreference) findPreference(getResources().getString(keyId));
        // A null stored value falls back to defaultValue only for the title lookup;
        // findIndexOfValue gives -1 for an unknown or null value, and then the title is left as
        // declared.
        String currentValue = listPreference.getValue() != null ? listPreference.getValue() : defaultValue;
        int index = listPreference.findIndexOfValue(currentValue);

        if (index != -1) {
            listPreference.setTitle(listPreference.getEntries()[index]);
        }
        // Dependents are compared with the stored value, not currentValue, so when nothing is
        // stored they start disabled.
        if (isEq != null && preferences != null) {
            boolean enabled = isEq.equals(listPreference.getValue());
            for (Preference preference : preferences) {
                preference.setEnabled(enabled);
            }
        }
        listPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The title shows the entry label, not the raw value: with values {"0","1"} and
                // entries {"Off","On"}, choosing "1" sets the title to "On".
                int index1 = listPreference.findIndexOfValue(newValue.toString());
                CharSequence[] entries = listPreference.getEntries();
                listPreference.setTitle(entries[index1]);
                if (isEq != null && preferences != null) {
                    for (Preference preference1 : preferences) {
                        preference1.setEnabled(newValue.toString().equals(isEq));
                    }
                }
                // The caller's listener runs before the broadcast, and its return value is
                // ignored, so the change is always accepted.
                if (listener != null)
                    listener.onPreferenceChange(preference, newValue);
                broadcastPreferenceValue(preference, newValue.toString());
                return true;
            }
        });
        return listPreference;

    }
    protected ListPreference initListPreferenceWithDependents(final int keyId, final String defaultValue, final String isEq, final Preference... preferences) {
        return initListPreferenceWithListener(keyId, null, defaultValue, isEq, preferences);
    }

    protected SwitchPreference initSwitchPreferenceWithDefault(final int keyId, final Boolean defaultValue) {
        return initSwitchPreferenceWithDependents(keyId, defaultValue, true);
    }

    /**
     * Dependents are enabled only when the new checked state equals eqWhen; their state is changed
     * only inside the listener, not at setup.
     */
    protected SwitchPreference initSwitchPreferenceWithDependents(final int keyId, final Boolean defaultValue, final boolean eqWhen, final Preference... preferences) {
        final String name = getResources().getString(keyId);
        final SwitchPreference switchPreference = (SwitchPreference) findPreference(name);
        if (defaultValue != null) {
            // The default is written only when the key is absent, so an existing stored choice is
            // never overwritten.
            if (!switchPreference.getSharedPreferences().contains(name)) {
                switchPreference.setChecked(defaultValue);
            }
        }
        switchPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Booleans are broadcast as "1" or "0", not "true" or "false".
                broadcastPreferenceValue(preference, ((Boolean) newValue) ? "1" : "0");
                if (preferences != null && preferences.length > 0) {
                    for (Preference preference1 : preferences) {
                        preference1.setEnabled(eqWhen == ((Boolean) newValue));
                    }
                }

                return true;
            }
        });
        return switchPreference;
    }

    protected MultiListPreference initMultiListPreference(int keyId, Set<String> defaultValue) {
        return initMultiListPreferenceWithDependents(keyId, defaultValue, null);
    }

    protected MultiListPreference initMultiListPreferenceWithDependents(final int keyId, Set<String> defaultValue, final String isEq, final Preference... preferences) {

        final MultiListPreference multiListPreference = (MultiListPreference) findPreference(getResources().getString(keyId));
        final CharSequence originalTitle = multiListPreference.getTitle();
        // The title lists the labels of the selected values joined by commas, in the set's
        // iteration order: values {"a","b"} with labels "Alpha","Beta" give "Alpha,Beta"; values
        // missing from the entries are skipped.
        Set<String> currentValue = multiListPreference.getValues() != null ? multiListPreference.getValues() : defaultValue;
        if (currentValue != null && currentValue.size() > 0) {
            List<CharSequence> data = new ArrayList();

            for (String value : currentValue) {
                int index1 = multiListPreference.findIndexOfValue(value);
                if (index1 != -1) {
                    data.add(multiListPreference.getEntries()[index1]);
                }
            }
            if (data.size() > 0) {
                multiListPreference.setTitle(StringUtils.join(data.toArray(), ","));
            }
        }
        // Unlike the list variant, a dependent check needs a stored set; the dependents are
        // enabled when that set contains isEq.
        if (multiListPreference.getValues() != null && isEq != null && preferences != null) {
            boolean enabled = multiListPreference.getValues().contains(isEq);
            for (Preference preference : preferences) {
                preference.setEnabled(enabled);
            }
        }
        multiListPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                List<CharSequence> data = new ArrayList();
                // An empty selection restores the title captured at setup; the broadcast value is
                // the set's toString form.
                Set<String> selectValues = (Set<String>) newValue;
                if (selectValues != null && selectValues.size() > 0) {
                    for (String value : selectValues) {
                        int index1 = multiListPreference.findIndexOfValue(value);
                        data.add(multiListPreference.getEntries()[index1]);
                    }
                }
                if (data.size() > 0) {
                    multiListPreference.setTitle(StringUtils.join(data.toArray(), ","));
                } else {
                    multiListPreference.setTitle(originalTitle);
                }

                if (selectValues != null && isEq != null && preferences != null) {
                    boolean enabled = selectValues.contains(isEq);
                    for (Preference preference1 : preferences) {
                        preference1.setEnabled(enabled);
                    }
                }

                broadcastPreferenceValue(preference, newValue.toString());
                return true;
            }
        });
        return multiListPreference;
    }

    protected SeekBarPreference initSeekBarPreference(int keyId, Integer defaultValue) {
        final String name = getResources().getString(keyId);
        final SeekBarPreference seekBarPreference = (SeekBarPreference) findPreference(name);
        // An unstored key only receives the default value; a stored key gets its title formatted
        // from defaultValue, and there is no title change when defaultValue is null.
        if (defaultValue != null && !seekBarPreference.getSharedPreferences().contains(name)) {
            seekBarPreference.setDefaultValue(defaultValue);
        } else if (defaultValue != null) {
            seekBarPreference.setTitle(seekBarPreference.getFormattedValue(defaultValue));
        }
        seekBarPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                preference.setTitle(seekBarPreference.getFormattedValue((Integer) newValue));
                broadcastPreferenceValue(preference, newValue.toString());
                return true;
            }
        });
        return seekBarPreference;
    }

    protected void removePreference(int parentKeyId, int lastKeyId) {
        PreferenceGroup preferenceGroup = (PreferenceGroup) findPreference(getResources().getString(parentKeyId));
        Preference preference = findPreference(getResources().getString(lastKeyId));
        // Both keys must resolve; the parent must be a PreferenceGroup that directly contains the
        // child.
        preferenceGroup.removePreference(preference);
    }

    /**
     * Broadcast {@link com.nortetia.remote.tools.policy.ShareManager#changeAction} when there is some changes.
     *
     * @param preference the changed preference
     */
    protected void broadcastPreferenceValue(Preference preference, String value) {
        // Receivers get the preference key under "name" and the text value under "value";
        // getActivity() is dereferenced, so this may run only while the fragment is attached.
        Intent intent = new Intent(ShareManager.changeAction);
        intent.putExtra("name", preference.getKey());
        intent.putExtra("value", value);
        getActivity().sendBroadcast(intent);
        Log.d("ShareManager", "send key=" + preference.getKey() + ",value=" + value);
    }

    /**
     * Implemented by custom preferences that must re-read their stored state each time the
     * fragment starts.
     */
    public interface Refreshable {
        void refresh();
    }
}
