/*
 * Exercises the module's entry points in the order the framework calls them. StartXposedModule
 * reads xposed_init, creates the module, runs initZygote and then the per-package calls, and
 * XposedBridge's static hook map shows what was placed. writePrefs produces the settings app's
 * preferences file as shared-preferences XML so a test can choose settings. The cases covered are
 * these: no key leaves nothing hooked; with a keyguard colour set, loading SystemUI hooks
 * updateColors once and the camera icon ends with no colour filter; and a foreign module path
 * leaves every package call placing nothing.
 */
package com.nortetia.flyme.xposed;

import com.android.systemui.statusbar.phone.MzKeyguardBottomAreaView;
import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.hook.systemui.HookLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Member;

import android.widget.ImageView;

import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HookEntranceTest {

    /** Writes the settings app's preferences file where the module reads it. */
    public static void writePrefs(String body) throws Exception {
        // The value of getPrefsFile is used as a directory: it is created and the XML file is
        // written inside it.
        File dir = FileUtils.getPrefsFile();
        dir.mkdirs();
        // The file name joins dataDirName and DEF_PREFERENCES, the same pair AliPlayActivityTest
        // uses to open these preferences.
        try (FileWriter out = new FileWriter(new File(dir, FileUtils.dataDirName + ConstUtils.DEF_PREFERENCES + ".xml"))) {
            // The body is inserted unchanged between the map tags, so callers must pass complete
            // preference elements.
            out.write("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n" + body + "</map>\n");
        }
    }

    @Before
    public void clearHooks() {
        // Hooks and logs are static and persist between tests, so both are cleared first.
        XposedBridge.hooks.clear();
        XposedBridge.logs.clear();
    }

    /** Without the key the version gate refuses: initZygote places no zygote hook. */
    @Test
    public void versionGateRefusesWithoutKey() throws Throwable {
        Object module = StartXposedModule.loadModule();
        ((IXposedHookZygoteInit) module).initZygote(StartXposedModule.startupParam());
        assertTrue(XposedBridge.hooks.isEmpty());
    }

    /** The module loads through xposed_init, and the SystemUI dispatcher applies a handler to its target. */
    @Test
    public void dispatcherAppliesHandlerToItsTarget() throws Throwable {
        writePrefs("<set name=\"" + ConstUtils.KEYGUARD_COLOR_BLACK + "\"><string>camera</string></set>\n");
        Object module = StartXposedModule.loadModule();
        ((IXposedHookZygoteInit) module).initZygote(StartXposedModule.startupParam());
        StartXposedModule.loadPackage(module, ConstUtils.SYSTEM_UI_PACKAGE_NAME);

        Member updateColors = MzKeyguardBottomAreaView.class.getDeclaredMethod("updateColors");
        // Exactly one hook on updateColors: a second registration of the same handler would fail
        // this check.
        assertEquals(1, XposedBridge.hooks.get(updateColors).size());
        MzKeyguardBottomAreaView view = new MzKeyguardBottomAreaView(RuntimeEnvironment.getApplication());
        XposedBridge.invoke(updateColors, view);
        // The set names camera, and after the hooked call the camera image must have no colour
        // filter.
        assertNull(((ImageView) XposedHelpers.getObjectField(view, "mCameraImageView")).getColorFilter());
    }

    /** A process whose module path is not the app's leaves the module off: the package calls place nothing. */
    @Test
    public void foreignModulePathLeavesModuleOff() throws Throwable {
        // HookLoader keeps its state in static fields that outlive a single test, so the current
        // values are saved before being cleared.
        Object initialized = XposedHelpers.getStaticObjectField(HookLoader.class, "initialized");
        Object prefs = XposedHelpers.getStaticObjectField(HookLoader.class, "prefs");
        // As in a fresh process; put back after, since the hook lists are built once per process.
        XposedHelpers.setStaticObjectField(HookLoader.class, "initialized", null);
        XposedHelpers.setStaticObjectField(HookLoader.class, "prefs", null);
        try {
            Object module = StartXposedModule.loadModule();
            IXposedHookZygoteInit.StartupParam param = new IXposedHookZygoteInit.StartupParam();
            // A path outside the module's own install folder, unlike the path startupParam copies
            // the module to.
            param.modulePath = "/data/app/com.example.other-1/base.apk";
            ((IXposedHookZygoteInit) module).initZygote(param);
            StartXposedModule.loadPackage(module, ConstUtils.SYSTEM_UI_PACKAGE_NAME);
            assertTrue(XposedBridge.hooks.isEmpty());
        } finally {
            // Restored in finally so that a failing assertion does not leave HookLoader reset for
            // later tests.
            XposedHelpers.setStaticObjectField(HookLoader.class, "initialized", initialized);
            XposedHelpers.setStaticObjectField(HookLoader.class, "prefs", prefs);
        }
    }
}
