/*
 * Robolectric test that the whole module, loaded and started the way Xposed does it, rewrites
 * Build.BRAND and Build.MODEL for an app listed in app_build_list. Unlike the single-hook tests,
 * it goes through initZygote first and then loadPackage for that package.
 */
package com.nortetia.flyme.hook.appearance;

import android.os.Build;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.xposed.HookEntranceTest;
import com.nortetia.flyme.xposed.StartXposedModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XposedBridge;

import static com.nortetia.flyme.hook.resource.StringReplaceHookTest.writeNamedPrefs;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoHookTest {

    @Before
    public void clearHooks() {
        XposedBridge.hooks.clear();
        XposedBridge.logs.clear();
    }

    /** An app chosen in app_build_list sees the brand and model from the device info page. */
    @Test
    public void chosenAppSeesSpoofedModel() throws Throwable {
        HookEntranceTest.writePrefs("<string name=\"" + ConstUtils.CUSTOM_BRAND_NAME + "\">Acme</string>\n"
                + "<string name=\"" + ConstUtils.CUSTOM_MODEL_NAME + "\">Rocket 9</string>\n");
        // An app counts as chosen through an int entry named after its package, with value 1.
        writeNamedPrefs("app_build_list", "<int name=\"com.example.app\" value=\"1\" />\n");
        Object module = StartXposedModule.loadModule();
        ((IXposedHookZygoteInit) module).initZygote(StartXposedModule.startupParam());
        // The asserts read the static Build fields right after this load, so they check what
        // zygote init and package load leave in place together.
        StartXposedModule.loadPackage(module, "com.example.app");
        assertEquals("Acme", Build.BRAND);
        assertEquals("Rocket 9", Build.MODEL);
    }
}
