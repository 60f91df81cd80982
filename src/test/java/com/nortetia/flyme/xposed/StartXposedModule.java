package com.nortetia.flyme.xposed;

import android.content.res.Resources;
import android.content.res.XResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Member;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import de.robv.android.xposed.IXposedHookInitPackageResources;
import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

/**
 * Does the Xposed framework's part (README): reads assets/xposed_init, creates that class, calls
 * initZygote with the built module as a module path, then the resource and package calls for each
 * hooked package on the host stand-ins, and prints the hooks placed and what was logged.
 */
@RunWith(RobolectricTestRunner.class)
public class StartXposedModule {
    static final String MODULE_PATH = "/tmp/app/com.nortetia.xzgzs.tools-1/base.apk";
    static final String[] PACKAGES = {"android", "com.android.systemui", "com.meizu.flyme.launcher",
            "com.nortetia.xzgzs.tools"};

    /** Copies the built module where the framework would find it. */
    public static IXposedHookZygoteInit.StartupParam startupParam() throws Exception {
        File apk = new File(MODULE_PATH);
        apk.getParentFile().mkdirs();
        Files.copy(new File("target/resources.ap_").toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        IXposedHookZygoteInit.StartupParam param = new IXposedHookZygoteInit.StartupParam();
        param.modulePath = MODULE_PATH;
        return param;
    }

    /** Reads xposed_init from the module's assets and creates the class it names. */
    public static Object loadModule() throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                RuntimeEnvironment.getApplication().getAssets().open("xposed_init")));
        String entry = reader.readLine().trim();
        return Class.forName(entry).newInstance();
    }

    public static void loadPackage(Object module, String packageName) throws Throwable {
        loadPackage(module, packageName, StartXposedModule.class.getClassLoader());
    }

    /** As loadPackage, with the host's classes found by that class loader. */
    public static void loadPackage(Object module, String packageName, ClassLoader classLoader) throws Throwable {
        Resources system = Resources.getSystem();
        XC_InitPackageResources.InitPackageResourcesParam resParam = new XC_InitPackageResources.InitPackageResourcesParam();
        resParam.packageName = packageName;
        resParam.res = new XResources(system.getAssets(), system.getDisplayMetrics(), system.getConfiguration());
        ((IXposedHookInitPackageResources) module).handleInitPackageResources(resParam);

        XC_LoadPackage.LoadPackageParam lpparam = new XC_LoadPackage.LoadPackageParam();
        lpparam.packageName = packageName;
        lpparam.classLoader = classLoader;
        lpparam.appInfo = RuntimeEnvironment.getApplication().getApplicationInfo();
        ((IXposedHookLoadPackage) module).handleLoadPackage(lpparam);
    }

    @Test
    public void start() throws Throwable {
        Object module = loadModule();
        ((IXposedHookZygoteInit) module).initZygote(startupParam());
        for (String packageName : PACKAGES) {
            loadPackage(module, packageName);
        }
        System.out.println("Hooks placed:");
        for (Map.Entry<Member, ?> hook : XposedBridge.hooks.entrySet()) {
            System.out.println("  " + hook.getKey());
        }
        System.out.println("Logged:");
        for (String line : XposedBridge.logs) {
            System.out.println("  " + line);
        }
    }
}
