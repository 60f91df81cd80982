/*
 * Robolectric test that loads the whole module for its own package and runs Activity.onResume
 * through XposedBridge.invoke, so the window hook acts on an activity that is already created.
 */
package com.nortetia.flyme.hook.appearance;

import android.app.Activity;
import android.view.View;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.xposed.HookEntranceTest;
import com.nortetia.flyme.xposed.StartXposedModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XposedBridge;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WindowColorHookTest {

    @Before
    public void clearHooks() {
        XposedBridge.hooks.clear();
        XposedBridge.logs.clear();
    }

    /**
     * An app with its own status bar colour on gets it on its resumed activity's window. The colour
     * field is Flyme's own, so here only the light-bar flag that comes with it shows.
     */
    @Test
    public void resumedActivityGetsChosenStatusBarColour() throws Throwable {
        // The open switch and a near-white colour are written; the test expects that colour to
        // come with the light-status-bar flag.
        HookEntranceTest.writePrefs("<boolean name=\"" + ConstUtils.APP_STATUS_BAR_COLOR_OPEN + "\" value=\"true\" />\n"
                + "<string name=\"" + ConstUtils.APP_STATUS_BAR_COLOR + "\">#FFEEEEEE</string>\n");
        Object module = StartXposedModule.loadModule();
        ((IXposedHookZygoteInit) module).initZygote(StartXposedModule.startupParam());
        StartXposedModule.loadPackage(module, FileUtils.dataDirName);

        // create() gives the activity a window and decor view before the hooked onResume runs.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        XposedBridge.invoke(Activity.class.getDeclaredMethod("onResume"), activity);
        // Masking with the flag checks only that bit, whatever other visibility flags are set.
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR,
                activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
