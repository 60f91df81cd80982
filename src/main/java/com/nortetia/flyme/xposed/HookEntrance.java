/*
 * Forwards each of the three Xposed callbacks it implements (resource initialisation, package load
 * and zygote start) unchanged to the matching static method of HookLoader. It also declares the
 * nested interfaces that hook code implements. Apart from HookHandler.getTargetName, every
 * interface method receives the framework parameter together with a SharedPreferences and a
 * Resources.
 */
package com.nortetia.flyme.xposed;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.nortetia.flyme.hook.systemui.HookLoader;

import de.robv.android.xposed.IXposedHookInitPackageResources;
import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

public class HookEntrance implements IXposedHookInitPackageResources,
        IXposedHookLoadPackage, IXposedHookZygoteInit {

    @Override
    public void handleInitPackageResources(XC_InitPackageResources.InitPackageResourcesParam resParam) {
        HookLoader.handleInitPackageResources(resParam);
    }

    @Override
    public void handleLoadPackage(XC_LoadPackage.LoadPackageParam lpparam) {
        HookLoader.handleLoadPackage(lpparam);
    }

    @Override
    public void initZygote(StartupParam startupParam) {
        HookLoader.initZygote(startupParam);
    }

    /** 应用程序hook接口 */
    public interface HookHandler {
        String getTargetName();

        void applyHook(Class<?> mainStub, XC_LoadPackage.LoadPackageParam lpparam,
                SharedPreferences prefs, Resources res);
    }

    /** 在App内加载到资源hook接口 */
    public interface InitResourcesHook {
        /**
         * Takes the same three arguments as hookResources but returns a boolean instead of doing
         * the hooking work.
         */
        boolean shouldHookResources(XC_InitPackageResources.InitPackageResourcesParam resParam,
                SharedPreferences prefs, Resources res);

        void hookResources(XC_InitPackageResources.InitPackageResourcesParam resParam,
                SharedPreferences prefs, Resources res);
    }

    /** 在App内加载到程序包hook接口 */
    public interface LoadPackageHook {
        /**
         * Mirrors shouldHookResources for the package-load stage, taking the same prefs and res
         * arguments as hookPackage.
         */
        boolean shouldHook(XC_LoadPackage.LoadPackageParam lpparam, SharedPreferences prefs,
                Resources res);

        void hookPackage(XC_LoadPackage.LoadPackageParam lpparam, SharedPreferences prefs,
                Resources res);
    }

    /**
     * The only hook interface without a boolean check method; it is given the zygote StartupParam
     * instead of a per-package parameter.
     */
    public interface ZygoteInitHook {
        void initHook(StartupParam startupParam, SharedPreferences prefs,
                Resources res);
    }
}
