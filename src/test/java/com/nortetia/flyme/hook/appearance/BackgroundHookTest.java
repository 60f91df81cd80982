/*
 * Robolectric test that BackgroundHook paints an activity's window background with the colour
 * saved in preferences when onCreate runs through the hooks.
 */
package com.nortetia.flyme.hook.appearance;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.nortetia.flyme.xposed.HookEntranceTest;
import com.nortetia.flyme.xposed.StartXposedModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.robv.android.xposed.XposedBridge;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BackgroundHookTest {

    @Before
    public void clearHooks() {
        XposedBridge.hooks.clear();
        XposedBridge.logs.clear();
    }

    /** An app's activity gets the custom background colour set on its page. */
    @Test
    public void activityGetsChosenBackground() throws Throwable {
        // Background type -1 with a gradient start colour; the test expects that one colour back
        // as a plain ColorDrawable.
        HookEntranceTest.writePrefs("<string name=\"pref_key_main_bk_type\">-1</string>\n"
                + "<string name=\"pref_key_gradient_start_color\">#FF123456</string>\n");
        new BackgroundHook().initHook(StartXposedModule.startupParam(), null, null);

        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The activity is built but not created, so only this hooked onCreate touches its window;
        // the cast passes a single null Bundle rather than a null argument array.
        XposedBridge.invoke(Activity.class.getDeclaredMethod("onCreate", Bundle.class), activity, (Object) null);
        assertEquals(0xFF123456, ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor());
    }
}
