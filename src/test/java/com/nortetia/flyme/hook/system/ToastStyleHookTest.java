/*
 * Installs the toast style hook on its own, with preferences read from a freshly written settings
 * file, then shows a hand-built text toast through XposedBridge so the hook runs. The assertions
 * tie each preference to its effect: the custom font colour becomes the message colour, the
 * background colour fills a GradientDrawable background, and position 2 gives centred gravity.
 */
package com.nortetia.flyme.hook.system;

import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.hook.systemui.PreferenceLoader;
import com.nortetia.flyme.xposed.HookEntranceTest;
import com.nortetia.flyme.xposed.StartXposedModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.robv.android.xposed.XposedBridge;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ToastStyleHookTest {

    @Before
    public void clearHooks() {
        // XposedBridge keeps its hooks and log lines in static collections, so each test clears
        // them to stop hooks from an earlier test firing on Toast.show.
        XposedBridge.hooks.clear();
        XposedBridge.logs.clear();
    }

    /** A text toast gets the chosen background colour, text colour and centred position. */
    @Test
    public void toastGetsChosenStyle() throws Throwable {
        HookEntranceTest.writePrefs("<boolean name=\"" + ConstUtils.APP_TOAST_OPEN + "\" value=\"true\" />\n"
                + "<string name=\"" + ConstUtils.APP_TOAST_BACKGROUND_TYPE + "\">1</string>\n"
                + "<string name=\"" + ConstUtils.APP_TOAST_BACKGROUND_COLOR + "\">#FF00FF00</string>\n"
                + "<string name=\"" + ConstUtils.APP_TOAST_FONT_COLOR_TYPE + "\">-1</string>\n"
                + "<string name=\"" + ConstUtils.APP_TOAST_FONT_CUSTOM_COLOR + "\">#FFFF0000</string>\n"
                + "<string name=\"" + ConstUtils.APP_TOAST_POSITION + "\">2</string>\n");
        // Only this hook is installed, not the whole module; its preferences come from the file
        // just written, and the last argument is passed as null.
        new ToastStyleHook().initHook(StartXposedModule.startupParam(), PreferenceLoader.getDefaultPreferences(), null);

        Toast toast = new Toast(RuntimeEnvironment.getApplication());
        LinearLayout view = new LinearLayout(RuntimeEnvironment.getApplication());
        TextView message = new TextView(RuntimeEnvironment.getApplication());
        // The standard text toast layout uses android.R.id.message for its message view, so the
        // hand-built view carries the same id.
        message.setId(android.R.id.message);
        view.addView(message);
        toast.setView(view);
        // Calling show through XposedBridge.invoke runs the hooks placed on it around the real
        // call.
        XposedBridge.invoke(Toast.class.getMethod("show"), toast);

        assertEquals(0xFFFF0000, message.getCurrentTextColor());
        // The background is expected to have been replaced by a GradientDrawable filled with the
        // chosen colour.
        assertEquals(0xFF00FF00, ((GradientDrawable) view.getBackground()).getColor().getDefaultColor());
        assertEquals(Gravity.CENTER, toast.getGravity());
    }
}
