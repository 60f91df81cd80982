/*
 * Robolectric test that AppIconHook makes PackageItemInfo.loadLabel return the name saved in the
 * target app's preferences instead of its own label. The test writes that file where
 * FileUtils.getSharedPrefsFile points, installs the hook, and then calls loadLabel through
 * XposedBridge.invoke so the registered hooks act on the call.
 */
package com.nortetia.flyme.hook.appearance;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;

import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.xposed.StartXposedModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import de.robv.android.xposed.XposedBridge;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppIconHookTest {

    @Before
    public void clearHooks() {
        // Hooks and logs are kept in static collections, so clearing them stops one test's hooks
        // from running in the next.
        XposedBridge.hooks.clear();
        XposedBridge.logs.clear();
    }

    /** An app's label, wherever loaded, is the name set on its page. */
    @Test
    public void appLabelIsTheChosenName() throws Throwable {
        String pkg = "com.example.notes";
        File dir = FileUtils.getSharedPrefsFile(pkg);
        dir.mkdirs();
        // The file is named after the package plus _preferences, the default SharedPreferences
        // naming, and holds one string under pref_key_app_size.
        Files.write(new File(dir, pkg + "_preferences.xml").toPath(), ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n"
                + "<map><string name=\"pref_key_app_size\">My Notes</string></map>\n").getBytes("UTF-8"));
        new AppIconHook().initHook(StartXposedModule.startupParam(), null, null);

        ApplicationInfo info = new ApplicationInfo();
        info.packageName = pkg;
        info.nonLocalizedLabel = "Notes";
        // The hooks registered by initHook act on calls made through invoke; the nonLocalizedLabel
        // "Notes" is what the unhooked method would give.
        Object label = XposedBridge.invoke(PackageItemInfo.class.getMethod("loadLabel", PackageManager.class),
                info, RuntimeEnvironment.getApplication().getPackageManager());
        assertEquals("My Notes", label);
    }
}
