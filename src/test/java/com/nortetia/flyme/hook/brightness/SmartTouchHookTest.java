/*
 * Robolectric test that the float-ball hooks turn a double click into a launch of the app chosen
 * in preferences.
 */
package com.nortetia.flyme.hook.brightness;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.flyme.systemui.smarttouch.TargetViewHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.nortetia.flyme.common.utils.ConstUtils.*;
import static com.nortetia.flyme.hook.statusbar.StatusBarHooks.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmartTouchHookTest {

    /** A double click on the float ball starts the app chosen for it. */
    @Test
    public void doubleClickStartsTheChosenApp() throws Throwable {
        // The action code is stored as text under FLOAT_DOUBLE_CLICK, and its target package under
        // the same key with a _package suffix.
        start(bool(FLOAT_ACTION_CHANGE, true) + str(FLOAT_DOUBLE_CLICK, "12") + str(FLOAT_DOUBLE_CLICK + "_package", "com.example.notes"));
        Application app = RuntimeEnvironment.getApplication();
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(notes);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The package manager now knows a MAIN and LAUNCHER activity for the package, so a launch
        // lookup for it finds this component.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(notes, launcher);

        TargetViewHelper helper = new TargetViewHelper(app, new Handler(Looper.getMainLooper()));
        // call runs processUserGesture through the hooks with the DOUBLE_CLICK gesture.
        call(helper, "processUserGesture", TargetViewHelper.UserGesture.DOUBLE_CLICK);
        // getNextStartedActivity returns the intent the app started, and its component must be the
        // notes launcher.
        assertEquals(notes, shadowOf(app).getNextStartedActivity().getComponent());
    }
}
