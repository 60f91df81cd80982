/*
 * Checks string replacement for a chosen package and holds the helpers that the other resource
 * tests share. writeNamedPrefs writes a SharedPreferences-style XML file into the settings
 * directory. initResources loads the module, runs its zygote hook and passes its resource hook a
 * fresh XResources for a package. The test switches on android in app_string_list and expects
 * android.R.string.ok to read "Fine".
 */
package com.nortetia.flyme.hook.resource;

import android.content.res.Resources;
import android.content.res.XResources;

import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.xposed.StartXposedModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;

import de.robv.android.xposed.IXposedHookInitPackageResources;
import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StringReplaceHookTest {

    /** Writes a named preferences file of the settings app where the module reads it. */
    public static void writeNamedPrefs(String name, String body) throws Exception {
        // getPrefsFile gives the directory, which is created if missing, and each named file sits
        // inside it as name.xml.
        File dir = FileUtils.getPrefsFile();
        dir.mkdirs();
        try (FileWriter out = new FileWriter(new File(dir, name + ".xml"))) {
            // body must be complete entries; the XML header and map wrapper are added around it.
            out.write("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n" + body + "</map>\n");
        }
    }

    /** Runs the framework's resource call for a package and returns the resources it handed over. */
    public static XResources initResources(String packageName) throws Throwable {
        // The module is loaded afresh on each call. Callers are expected to have cleared
        // XposedBridge.hooks first, as every class here does in @Before.
        Object module = StartXposedModule.loadModule();
        ((IXposedHookZygoteInit) module).initZygote(StartXposedModule.startupParam());
        Resources system = Resources.getSystem();
        XC_InitPackageResources.InitPackageResourcesParam resParam = new XC_InitPackageResources.InitPackageResourcesParam();
        resParam.packageName = packageName;
        // The resources are built over the system assets, so ids in android.R resolve against
        // them.
        resParam.res = new XResources(system.getAssets(), system.getDisplayMetrics(), system.getConfiguration());
        ((IXposedHookInitPackageResources) module).handleInitPackageResources(resParam);
        // The same object the hook received is returned, so any replacement it registered shows
        // through getString or getColor.
        return resParam.res;
    }

    @Before
    public void clearHooks() {
        XposedBridge.hooks.clear();
        XposedBridge.logs.clear();
    }

    /** An app switched on in app_string_list shows the text saved for its string. */
    @Test
    public void chosenAppGetsReplacedString() throws Throwable {
        writeNamedPrefs("app_string_list", "<int name=\"android\" value=\"1\" />\n");
        // The file name is the package followed by _string_replace, and the entry name ok matches
        // android.R.string.ok.
        writeNamedPrefs("android_string_replace", "<string name=\"ok\">Fine</string>\n");
        assertEquals("Fine", initResources("android").getString(android.R.string.ok));
    }
}
