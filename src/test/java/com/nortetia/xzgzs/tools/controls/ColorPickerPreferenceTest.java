/*
 * Drives the toast background colour preference on the misc settings page. MainActivity is opened
 * on MiscSettings, and the preference's dialog is opened by calling its onClick through
 * reflection. Touches on the colour wheel and text in the hex field must update each other. A tap
 * on the wheel's centre closes the dialog and stores the colour as a "#AARRGGBB" string.
 */
package com.nortetia.xzgzs.tools.controls;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.nortetia.flyme.widget.ColorPickerView;
import com.nortetia.xzgzs.tools.MainActivity;
import com.nortetia.xzgzs.tools.R;
import com.nortetia.xzgzs.tools.sundry.MiscSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The toast background colour on the misc settings page, picked in its dialog. */
@RunWith(RobolectricTestRunner.class)
public class ColorPickerPreferenceTest {

    private static void touch(View view, int action, float x, float y) {
        // Builds a single-pointer event at (x, y) with down time, event time and meta state all 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void wheelAndHexFieldPickTheColourAndTheCentreConfirmsIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_FRAGMENT, MiscSettings.class.getName());
        Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        String key = activity.getString(R.string.pref_app_toast_background_color);
        ColorPickerPreference preference = (ColorPickerPreference) ((PreferenceFragment) activity
                .getFragmentManager().findFragmentById(android.R.id.content)).findPreference(key);
        ReflectionHelpers.callInstanceMethod(preference, "onClick");
        ViewGroup layout = preference.getDialog().findViewById(android.R.id.widget_frame);
        // The dialog's widget frame holds the wheel as its first child and the hex field as its
        // second.
        ColorPickerView wheel = (ColorPickerView) layout.getChildAt(0);
        EditText hex = (EditText) layout.getChildAt(1);

        // Right of the centre on the ring is red.
        touch(wheel, MotionEvent.ACTION_DOWN, 290, 160);
        assertEquals("#FFFF0000", hex.getText().toString());
        // Only eight hex digits set the wheel.
        hex.setText("FF00FF");
        // Six digits leave the wheel at the red set by the touch.
        assertEquals(0xFFFF0000, wheel.getColor());
        hex.setText("FF00FF00");
        assertEquals(0xFF00FF00, wheel.getColor());

        // A down and an up at the centre confirm the pick.
        touch(wheel, MotionEvent.ACTION_DOWN, 160, 160);
        touch(wheel, MotionEvent.ACTION_UP, 160, 160);
        assertFalse(preference.getDialog() != null && preference.getDialog().isShowing());
        // The dialog is gone and the green set from the hex field is stored as "#FF00FF00".
        assertEquals("#FF00FF00", preference.getSharedPreferences().getString(key, null));
    }
}
