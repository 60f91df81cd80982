/*
 * Robolectric test that the module, loaded for the SystemUI package, makes the battery meter take
 * the dark colour from preferences at full dark intensity. It reads the view's mFilterColor field
 * directly after the call.
 */
package com.nortetia.flyme.hook.appearance;

import com.flyme.systemui.FlymeBatteryMeterView;
import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.xposed.HookEntranceTest;
import com.nortetia.flyme.xposed.StartXposedModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XposedBridge;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StatusIconHookTest {

    @Before
    public void clearHooks() {
        XposedBridge.hooks.clear();
        XposedBridge.logs.clear();
    }

    /** In dark mode SystemUI picks the dark-mode icon colour set on the status bar page. */
    @Test
    public void darkModePicksChosenColour() throws Throwable {
        // Light and dark colours differ, green and red, so the resulting colour shows which one
        // was picked.
        HookEntranceTest.writePrefs("<string name=\"" + ConstUtils.STATUS_BAR_LIGHT_COLOR + "\">#FF00FF00</string>\n"
                + "<string name=\"" + ConstUtils.STATUS_BAR_DARK_COLOR + "\">#FFFF0000</string>\n");
        Object module = StartXposedModule.loadModule();
        ((IXposedHookZygoteInit) module).initZygote(StartXposedModule.startupParam());
        StartXposedModule.loadPackage(module, ConstUtils.SYSTEM_UI_PACKAGE_NAME);

        FlymeBatteryMeterView meter = new FlymeBatteryMeterView(RuntimeEnvironment.getApplication());
        // Intensity 1 is fully dark; setDarkIntensity runs through the hooks installed by
        // loadPackage.
        XposedBridge.invoke(FlymeBatteryMeterView.class.getMethod("setDarkIntensity", float.class), meter, 1f);
        assertEquals(0xFFFF0000, meter.mFilterColor);
    }
}
