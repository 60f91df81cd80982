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

    /**
     * The XML must be in place before the lookups below, including the density SeekBarPreference.
     */
    @Override
    protected void initPreferences() {
        addPreferencesFromResource(2131099661);
        initSwitchPreference(2131165775);
        initSwitchPreference(2131165776);
        initEditTextPreference(2131165856);
        initEditTextPreference(2131165858);
        initEditTextPreference(2131165857);
        initSwitchPreference(2131165875);
        initSwitchPreference(2131165882);
        initSwitchPreference(2131165870);        
        initIconPreference(2131165877);
        initSwitchPreference(2131165897);
        initSwitchPreference(2131165895);
        initSwitchPreference(2131165831);
        initSwitchPreference(2131165827);
        initSwitchPreference(2131165829);
        initSwitchPreference(2131165828);
        initSwitchPreference(2131165830);
        initSwitchPreference(2131165871);
        initSwitchPreference(2131165872);
        initSwitchPreference(2131165873);
        initSwitchPreference(R.string.pref_lunar_calendar_show);
        initSwitchPreference(R.string.pref_hide_carrier_text);
        
        initListPreference(2131165725,"0");
        initListPreference(2131165724,"0");
        
        // The default is ARGB: alpha 0x88 makes a half transparent light grey.
        final ColorPickerPreference colorPreference = 
                initColorPickerWithDefault(2131165718, "#88DBDBDB");
        final IconPreference iconPreference = 
                initIconPreference(2131165719);
        // 两个依赖值，改变相应的preference
        ListPreference toastBackgroundType = initListPreferenceWithListener(2131165720,new Preference.OnPreferenceChangeListener() {
            
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Value "1" enables only the colour, "2" only the icon, anything else disables
                // both.
                colorPreference.setEnabled("1".equals(newValue));
                iconPreference.setEnabled("2".equals(newValue));
                return true;
            }
        },"0","0");
        // The listener fires only on change, so the saved value is applied once here as well.
        colorPreference.setEnabled("1".equals(toastBackgroundType.getValue()));
        iconPreference.setEnabled("2".equals(toastBackgroundType.getValue()));
        initSwitchPreference(2131165726);
        initListPreferenceWithDependents(2131165721,"0", "-1",
                initColorPicker(2131165722));


        // 同步字体目录
        File fontsDir = getActivity().getDir("fonts", FileUtils.modeFlags);
        // Both font folders are created if absent so the sync always has a source and a target.
        if (!fontsDir.exists()) fontsDir.mkdirs();
        File appFontsDir = FileUtils.getAppDir("fonts");
        if (!appFontsDir.exists()) appFontsDir.mkdirs();
        // Only .ttf files are copied from the app folder into the private fonts folder.
        FileUtils.syncDirectory(appFontsDir, fontsDir, new FileFilters.ExtensionFilter(new String[]{
                ".ttf"
        }), true, true);
        // dpi 设置
        initIconPreference(2131165925);
        String densityKey = getResources().getString(2131165764);
        final int baseDensity = DisplayUtils.getBaseDensity(getActivity());
        SeekBarPreference densityPref = (SeekBarPreference) findPreference(densityKey);
        // The slider allows 100 dpi either way of the base density, e.g. base 480 gives 380 to
        // 580.
        densityPref.setMinValue(baseDensity-100);
        densityPref.setMaxValue(baseDensity+100);
        // Default, value and title all start at the density in use now.
        densityPref.setDefaultValue(getResources().getDisplayMetrics().densityDpi);
        densityPref.setValue(getResources().getDisplayMetrics().densityDpi);
        densityPref.setTitle(""+getResources().getDisplayMetrics().densityDpi);
        densityPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                int value = (Integer) newValue;
                try {
                    // Applied via a root shell; the title changes only if the command does not
                    // throw.
                    RootShell.runCommandForOutput("wm density "+value);
                    preference.setTitle(""+value);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                    // Returning false means the preference never stores the value; the shell
                    // command is what applies it.
                    return false;
            }
        });
    }
}
