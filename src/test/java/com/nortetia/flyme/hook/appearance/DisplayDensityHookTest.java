/*
 * Robolectric test that DisplayDensityHook makes the app's DisplayMetrics report the DPI saved in
 * preferences once ResourcesImpl.updateConfiguration runs. It reaches the hidden ResourcesImpl
 * through getImpl and calls updateConfiguration through XposedBridge.invoke, so the hook sees the
 * call.
 */
package com.nortetia.flyme.hook.appearance;

import android.content.res.Configuration;
import android.content.res.CompatibilityInfo;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.xposed.HookEntranceTest;
import com.nortetia.flyme.xposed.StartXposedModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DisplayDensityHookTest {

    @Before
    public void clearHooks() {
        XposedBridge.hooks.clear();
        XposedBridge.logs.clear();
    }

    /** An app with its own DPI switched on reports that density once its Resources take a Configuration. */
    @Test
    public void chosenAppReportsCustomDpi() throws Throwable {
        // The running app is the module's own package, whose per-app file is the default one.
        HookEntranceTest.writePrefs("<boolean name=\"" + ConstUtils.APP_REPLACE_DPI + "\" value=\"true\" />\n"
                + "<int name=\"" + ConstUtils.APP_CUSTOM_DPI + "\" value=\"400\" />\n");
        // The hook is installed only after the preferences are written.
        new DisplayDensityHook().initHook(StartXposedModule.startupParam(), null, null);

        Resources resources = RuntimeEnvironment.getApplication().getResources();
        // getImpl is hidden API, so it is called by name through XposedHelpers.callMethod.
        Object impl = XposedHelpers.callMethod(resources, "getImpl");
        // The current configuration and metrics are passed back unchanged, with a null
        // CompatibilityInfo, so only the hook can change densityDpi to 400.
        XposedBridge.invoke(impl.getClass().getMethod("updateConfiguration", Configuration.class, DisplayMetrics.class,
                CompatibilityInfo.class), impl, resources.getConfiguration(), resources.getDisplayMetrics(), null);
        assertEquals(400, resources.getDisplayMetrics().densityDpi);
    }
}
