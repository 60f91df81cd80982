/*
 * Checks that the row and column settings replace the launcher's grid integers. The test writes
 * both settings, loads the module and runs its zygote hook. It then calls the module's resource
 * hook with an XResources built over the system assets and labelled with the launcher package, and
 * reads cell_count_y and cell_count_x by name from the same object.
 */
package com.nortetia.flyme.hook.launcher;

import android.content.res.Resources;
import android.content.res.XResources;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.xposed.HookEntranceTest;
import com.nortetia.flyme.xposed.StartXposedModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.robv.android.xposed.IXposedHookInitPackageResources;
import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LauncherResourceHookTest {

    @Before
    public void clearHooks() {
        XposedBridge.hooks.clear();
        XposedBridge.logs.clear();
    }

    @Test
    public void gridSizeFromKeys() throws Throwable {
        // Rows map to cell_count_y (6) and columns to cell_count_x (5). Because the two values
        // differ, a swap would fail.
        HookEntranceTest.writePrefs("<string name=\"" + ConstUtils.LAUNCHER_ROW_SIZE + "\">6</string>\n"
                + "<string name=\"" + ConstUtils.LAUNCHER_COLUMN_SIZE + "\">5</string>\n");
        Object module = StartXposedModule.loadModule();
        ((IXposedHookZygoteInit) module).initZygote(StartXposedModule.startupParam());
        Resources system = Resources.getSystem();
        XC_InitPackageResources.InitPackageResourcesParam param = new XC_InitPackageResources.InitPackageResourcesParam();
        // The param is filled by hand, with packageName set to the launcher package so that
        // resource hooks for that package apply.
        param.packageName = FlymeLauncherHook.LAUNCHER_PACKAGE;
        param.res = new XResources(system.getAssets(), system.getDisplayMetrics(), system.getConfiguration());
        ((IXposedHookInitPackageResources) module).handleInitPackageResources(param);
        String pkg = FlymeLauncherHook.LAUNCHER_PACKAGE;
        // The lookup goes through getIdentifier by name and package, so it reads whatever the hook
        // registered under those names.
        assertEquals(6, param.res.getInteger(param.res.getIdentifier("cell_count_y", "integer", pkg)));
        assertEquals(5, param.res.getInteger(param.res.getIdentifier("cell_count_x", "integer", pkg)));
    }
}
