/*
 * Shows one seek bar for each of the three animation scales, loads each bar from the current
 * system scale in onCreate, and writes the scale back when the user moves a bar. Bars hold scales
 * as whole thousandths, so a scale of 1.0 is stored as 1000. The position of a key in titleKeys is
 * also the index passed to WindowManagerUtils, and the change listener finds that index again from
 * the preference key. The listener always returns false, so the bar's value and title are only
 * changed by the explicit calls made here.
 */
package com.nortetia.xzgzs.tools.animation;

import android.os.Bundle;
import android.preference.Preference;
import android.widget.Toast;

import com.nortetia.xzgzs.tools.R;
import com.nortetia.xzgzs.tools.base.BasePreferenceFragment;
import com.nortetia.xzgzs.tools.controls.SeekBarPreference;
import com.nortetia.xzgzs.tools.utils.WindowManagerUtils;

/**
 * 窗口动画正在比例显示设置
 */
public class AnimationScaleFragment extends BasePreferenceFragment {
    /**
     * Each key must name a SeekBarPreference in R.xml.animation_scale. Otherwise findPreference
     * returns null and the setValue call below throws.
     */
    private String[] titleKeys = new String[]{
            "pref_window_animation_scale_title",
            "pref_transition_animation_scale_title",
            "pref_animator_duration_scale_title"
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.animation_scale);
        for (int i = 0; i < titleKeys.length; i++) {
            // Converts the float scale to thousandths and drops any fraction: 0.5 becomes 500, and
            // 1.2345 becomes 1234.
            int scale = (int) (WindowManagerUtils.getAnimationScale(i) * 1000.0f);
            SeekBarPreference pref = (SeekBarPreference) findPreference(titleKeys[i]);
            pref.setValue(scale);
            pref.setTitle(pref.getFormattedValue(scale));
            pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String key = preference.getKey();
                    // Reverses the conversion, so 500 becomes 0.5. newValue must be an Integer, or
                    // the cast throws ClassCastException.
                    float tempValue = (Integer) newValue * 1.0f / 1000.0f;
                    // Finds the scale index by matching the key. A key that is not in titleKeys
                    // changes nothing.
                    for (int i = 0; i < titleKeys.length; i++) {
                        if (titleKeys[i].equals(key)) {
                            try {
                                WindowManagerUtils.setAnimationScale(i, tempValue);
                                String value = ((SeekBarPreference) preference).getFormattedValue((Integer) newValue);
                                preference.setTitle(value);
                                Toast.makeText(getActivity(), "成功设置" + preference.getSummary() + "为" + value,
                                        Toast.LENGTH_LONG
                                ).show();
                            } catch (Throwable ignored) {
                                // On any failure the live scale is read again, so the bar and its
                                // title show what the system actually holds and not the rejected
                                // value.
                                Toast.makeText(getActivity(), "请重启后再尝试设置",
                                        Toast.LENGTH_LONG
                                ).show();
                                // 若发生异常，恢复之前值
                                tempValue = WindowManagerUtils.getAnimationScale(i);
                                int scale = (int) (tempValue * 1000.0f);
                                ((SeekBarPreference) preference).setValue(scale);
                                preference.setTitle(((SeekBarPreference) preference).getFormattedValue(scale));
                                ignored.printStackTrace();
                            }
                        }
                    }
                    // Under the listener contract, false means the preference does not store
                    // newValue itself.
                    return false;
                }
            });
        }
    }
}
