/*
 * Builds a settings screen of switches, text fields, lists, icon pickers and color pickers, mostly
 * bound through BasePreferenceFragment helpers. The toast background type list enables either a
 * color picker or an image picker. That rule is applied once at load and again on each change.
 * Building the screen also copies .ttf files from a FileUtils app directory into the app's private
 * fonts directory. It then sets up a display density slider whose changes run a root shell command
 * instead of being stored.
 */
package com.nortetia.xzgzs.tools.sundry;

import android.preference.ListPreference;
import android.preference.Preference;

import com.nortetia.flyme.common.contacts.FileFilters;
import com.nortetia.flyme.common.utils.DisplayUtils;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.common.utils.RootShell;
import com.nortetia.xzgzs.tools.R;
import com.nortetia.xzgzs.tools.base.BasePreferenceFragment;
import com.nortetia.xzgzs.tools.controls.ColorPickerPreference;
import com.nortetia.xzgzs.tools.controls.IconPreference;
import com.nortetia.xzgzs.tools.controls.SeekBarPreference;

import java.io.File;

/**
 * un category name be called "Miscellaneous"
 */
public class MiscSettings extends BasePreferenceFragment {

    @Override
    protected void initPreferences() {
        // Must run first so the lookups below, including the density slider cast, find preferences
        // declared in this XML.
        addPreferencesFromResource(R.xml.misc_settings);
        initSwitchPreference(R.string.pref_hide_sim1_operator_name);
        initSwitchPreference(R.string.pref_hide_sim2_operator_name);
        initEditTextPreference(R.string.pref_sb_custom_first_operator_name);
        initEditTextPreference(R.string.pref_sb_custom_second_operator_name);
        initEditTextPreference(R.string.pref_sb_custom_operator_separator);
        initSwitchPreference(R.string.pref_sb_replace_operator_name);
        initSwitchPreference(R.string.pref_sb_use_icon_operator);
        initSwitchPreference(R.string.pref_sb_operator_color_filter);        
        initIconPreference(R.string.pref_sb_select_operator_icon);
        initSwitchPreference(R.string.pref_status_bar_clock_seconds);
        initSwitchPreference(R.string.pref_status_bar_clock_am_pm);
        initSwitchPreference(R.string.pref_lunar_show_zodiac);
        initSwitchPreference(R.string.pref_lunar_show_ear);
        initSwitchPreference(R.string.pref_lunar_show_solar);
        initSwitchPreference(R.string.pref_lunar_show_fest);
        initSwitchPreference(R.string.pref_lunar_show_term);
        initSwitchPreference(R.string.pref_sb_operator_name_add_only_data);
        initSwitchPreference(R.string.pref_sb_operator_name_add_type);
        initSwitchPreference(R.string.pref_sb_operator_name_show_two_g);
        initSwitchPreference(R.string.pref_lunar_calendar_show);
        initSwitchPreference(R.string.pref_hide_carrier_text);
        
        initListPreference(R.string.pref_app_toast_style,"0");
        initListPreference(R.string.pref_app_toast_position,"0");
        
        // The default is passed as an #AARRGGBB string.
        final ColorPickerPreference colorPreference = 
                initColorPickerWithDefault(R.string.pref_app_toast_background_color, "#88DBDBDB");
        final IconPreference iconPreference = 
                initIconPreference(R.string.pref_app_toast_background_image);
        // 两个依赖值，改变相应的preference
        ListPreference toastBackgroundType = initListPreferenceWithListener(R.string.pref_app_toast_background_type,new Preference.OnPreferenceChangeListener() {
            
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // "1" enables only the color picker, "2" only the image picker, and any other
                // value such as "0" disables both. Returning true lets the new value be stored.
                colorPreference.setEnabled("1".equals(newValue));
                iconPreference.setEnabled("2".equals(newValue));
                return true;
            }
        },"0","0");
        // The listener only runs on later changes, so the same rule is applied here to the current
        // value to set the initial enabled states.
        colorPreference.setEnabled("1".equals(toastBackgroundType.getValue()));
        iconPreference.setEnabled("2".equals(toastBackgroundType.getValue()));
        initSwitchPreference(R.string.pref_app_toast_unified_style);
        initListPreferenceWithDependents(R.string.pref_app_toast_font_color_type,"0", "-1",
                initColorPicker(R.string.pref_app_toast_font_custom_color));


        // 同步字体目录
        File fontsDir = getActivity().getDir("fonts", FileUtils.modeFlags);
        // Context.getDir already creates the directory, so this check only guards that it exists
        // before the sync below.
        if (!fontsDir.exists()) fontsDir.mkdirs();
        File appFontsDir = FileUtils.getAppDir("fonts");
        if (!appFontsDir.exists()) appFontsDir.mkdirs();
        // Only files ending in .ttf pass the filter, and the copy runs from appFontsDir into
        // fontsDir every time the screen is built. The two trailing true flags are handed straight
        // to FileUtils.syncDirectory.
        FileUtils.syncDirectory(appFontsDir, fontsDir, new FileFilters.ExtensionFilter(new String[]{
                ".ttf"
        }), true, true);
        // dpi 设置
        initIconPreference(R.string.pref_system_font_name);
        String densityKey = getResources().getString(R.string.pref_global_density);
        final int baseDensity = DisplayUtils.getBaseDensity(getActivity());
        SeekBarPreference densityPref = (SeekBarPreference) findPreference(densityKey);
        // The slider spans 100 dpi on either side of the base density. For example, a base of 480
        // gives a range of 380 to 580.
        densityPref.setMinValue(baseDensity-100);
        densityPref.setMaxValue(baseDensity+100);
        // Default, value and title all come from the live densityDpi, so the slider opens at the
        // density in effect rather than at a stored value.
        densityPref.setDefaultValue(getResources().getDisplayMetrics().densityDpi);
        densityPref.setValue(getResources().getDisplayMetrics().densityDpi);
        densityPref.setTitle(""+getResources().getDisplayMetrics().densityDpi);
        densityPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                int value = (Integer) newValue;
                try {
                    // Applies the density through the wm density command over a root shell. The
                    // title changes only if this call does not throw, and a failure is printed.
                    RootShell.runCommandForOutput("wm density "+value);
                    preference.setTitle(""+value);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                    // Returning false rejects the change, so no value is stored. The next load
                    // reads the density back from the display metrics instead.
                    return false;
            }
        });
    }
}
