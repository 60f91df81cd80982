/*
 * Robolectric test that loading the module for its own package sets the static
 * ConstUtils.isActivation flag.
 */
package com.nortetia.flyme.hook.appearance;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.xposed.StartXposedModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XposedBridge;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityHookTest {

    @Before
    public void clearHooks() {
        XposedBridge.hooks.clear();
        XposedBridge.logs.clear();
    }

    /** Loading the module's own app marks the module active there. */
    @Test
    public void ownAppLearnsModuleIsActive() throws Throwable {
        // The flag is static and an earlier test may leave it true, so it is reset first.
        ConstUtils.isActivation = false;
        Object module = StartXposedModule.loadModule();
        ((IXposedHookZygoteInit) module).initZygote(StartXposedModule.startupParam());
        // FileUtils.dataDirName serves as the package name of the module's own app.
        StartXposedModule.loadPackage(module, FileUtils.dataDirName);
        assertTrue(ConstUtils.isActivation);
    }
}
