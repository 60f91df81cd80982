/*
 * Gathers the module's hooks into three static lists by phase (zygote start, package load,
 * resource init) and runs them from the Xposed entry callbacks. initZygote must run first. It
 * loads the preferences and module resources once and sets the initialized flag. It registers
 * every hook a single time, then runs the zygote hooks only if the version check passes. The two
 * package handlers do nothing until initialized is TRUE. Each reloads the preferences and runs
 * every hook whose should-method agrees, logging any throwable so one failing hook does not stop
 * the rest.
 */
package com.nortetia.flyme.hook.systemui;

import android.content.res.XModuleResources;
import android.os.Build;

import com.nortetia.flyme.common.utils.DesCipher;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.common.utils.FlymeUtils;
import com.nortetia.flyme.common.utils.SignatureUtils;
import com.nortetia.flyme.common.utils.StringUtils;
import com.nortetia.flyme.hook.appearance.AppIconHook;
import com.nortetia.flyme.hook.appearance.BackgroundHook;
import com.nortetia.flyme.hook.appearance.DeviceInfoHook;
import com.nortetia.flyme.hook.appearance.DisplayDensityHook;
import com.nortetia.flyme.hook.appearance.MainActivityHook;
import com.nortetia.flyme.hook.appearance.NotificationHook;
import com.nortetia.flyme.hook.appearance.SettingsHook;
import com.nortetia.flyme.hook.appearance.StatusBarColorHook;
import com.nortetia.flyme.hook.appearance.StatusIconHook;
import com.nortetia.flyme.hook.appearance.WindowColorHook;
import com.nortetia.flyme.hook.brightness.DoubleTapTimeoutHook;
import com.nortetia.flyme.hook.brightness.HomeDoubleClickHook;
import com.nortetia.flyme.hook.brightness.HomeKeyTouchHook;
import com.nortetia.flyme.hook.brightness.SmartTouchHook;
import com.nortetia.flyme.hook.launcher.FlymeLauncherHook;
import com.nortetia.flyme.hook.launcher.LauncherResourceHook;
import com.nortetia.flyme.hook.callerid.CallerIdHook;
import com.nortetia.flyme.hook.resource.ColorReplaceHook;
import com.nortetia.flyme.hook.resource.StringReplaceHook;
import com.nortetia.flyme.hook.resource.SystemUiResourceHook;
import com.nortetia.flyme.hook.resource.ThemeResourceHook;
import com.nortetia.flyme.hook.screenshot.ScreenshotHook;
import com.nortetia.flyme.hook.notification.RecoveryModeHook;
import com.nortetia.flyme.hook.notification.TwelveHourFormatHook;
import com.nortetia.flyme.hook.system.ToastStyleHook;
import com.nortetia.flyme.hook.system.WindowManagerHook;
import com.nortetia.flyme.hook.window.WindowPackageHook;
import com.nortetia.flyme.xposed.HookEntrance;
import com.nortetia.remote.tools.play.LicenseManager;

import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.util.ArrayList;
import java.util.List;

public class HookLoader {

    public static String flymeSystemUiPrefix = "com.flyme.systemui.";
    public static String systemUiStatusbarPrefix = "com.android.systemui.statusbar.";
    /**
     * Phone and policy prefixes are built from the status bar prefix, so changing that one field
     * moves both.
     */
    public static String systemUiPhonePrefix = systemUiStatusbarPrefix + "phone.";
    public static String systemUiPolicyPrefix = systemUiStatusbarPrefix + "policy.";
    private static XSharedPreferences prefs;
    private static XModuleResources res;
    private static List<HookEntrance.ZygoteInitHook> zygoteHooks = new ArrayList<>();
    private static List<HookEntrance.LoadPackageHook> loadPackageHooks = new ArrayList<>();
    private static List<HookEntrance.InitResourcesHook> initResourcesHooks = new ArrayList<>();
    /**
     * Boxed Boolean so that null means the one-time setup in initZygote has not run; the handlers
     * test Boolean.TRUE.equals, which treats null as not ready.
     */
    private static Boolean initialized;


    /**
     * The order of the add calls is the dispatch order within each list. The lists are never
     * cleared, so a second call would register every hook twice; initZygote calls this only while
     * initialized is null.
     */
    static void registerHooks() {

        addZygoteHook(new ToastStyleHook());

        addZygoteHook(new ThemeResourceHook());

        addZygoteHook(new AppIconHook());

        addZygoteHook(new BackgroundHook());

        addZygoteHook(new TwelveHourFormatHook());

        addZygoteHook(new DisplayDensityHook());

        addZygoteHook(new DoubleTapTimeoutHook());

        addZygoteHook(new NotificationHook());

        addLoadPackageHook(new SettingsHook());

        addLoadPackageHook(new FlymeLauncherHook());

        addLoadPackageHook(new MainActivityHook());

        addLoadPackageHook(new DeviceInfoHook());

        addLoadPackageHook(new StatusIconHook());

        addLoadPackageHook(new SmartTouchHook());

        addLoadPackageHook(new CallerIdHook());

        addLoadPackageHook(new WindowManagerHook());

        addInitResourcesHook(new LauncherResourceHook());

        addInitResourcesHook(new SystemUiResourceHook());

        addInitResourcesHook(new StringReplaceHook());

        addInitResourcesHook(new ColorReplaceHook());

        addLoadPackageHook(new WindowPackageHook());

        addLoadPackageHook(new ScreenshotHook());

        addLoadPackageHook(new StatusBarHook());

        // Below API 23 the status bar color, recovery mode and home key hooks go in as zygote
        // hooks. From 23 on, recovery mode and the home key hook become load-package hooks,
        // WindowColorHook is added, and StatusBarColorHook is not registered.
        if (Build.VERSION.SDK_INT < 23) {

            addZygoteHook(new StatusBarColorHook());

            addZygoteHook(new RecoveryModeHook());

            // Flyme devices get the double-click home hook; any other ROM gets the home key touch
            // hook, in the same phase.
            if (FlymeUtils.isFlyme()) addZygoteHook(new HomeDoubleClickHook());
            else addZygoteHook(new HomeKeyTouchHook());
        } else {

            addLoadPackageHook(new RecoveryModeHook());

            if (FlymeUtils.isFlyme()) addLoadPackageHook(new HomeDoubleClickHook());
            else addLoadPackageHook(new HomeKeyTouchHook());

            addLoadPackageHook(new WindowColorHook());
        }
    }


    private static void addLoadPackageHook(HookEntrance.LoadPackageHook hook) {
        loadPackageHooks.add(hook);
    }

    private static void addInitResourcesHook(HookEntrance.InitResourcesHook hook) {
        initResourcesHooks.add(hook);
    }

    private static void addZygoteHook(HookEntrance.ZygoteInitHook hook) {
        zygoteHooks.add(hook);
    }

    public static void initZygote(IXposedHookZygoteInit.StartupParam startupParam) {
        // Returns unless the module path contains the module's data dir name; initialized then
        // stays null and both package handlers return at once.
        if (!startupParam.modulePath.contains(FileUtils.dataDirName)) return;

        // prefs and res are created on the first call and reused afterwards; the reload still
        // refreshes values on every call.
        prefs = prefs == null ? PreferenceLoader.getDefaultPreferences() : prefs;
        prefs.reload();

        String modulePath = startupParam.modulePath;
        res = res == null ? XModuleResources.createInstance(modulePath, null) : res;
        // Runs the signature and license checks and registerHooks only once, while initialized is
        // still null.
        if (initialized == null) {
            // 签名校验
            initialized = SignatureUtils.verifySignature(startupParam.modulePath, res);
            // The && short-circuits, so the second signature match is skipped when the first
            // verification returns false.
            initialized = initialized && SignatureUtils.matchesAboutAppSignature(startupParam.modulePath, res);
            LicenseManager.checkStoredLicense(prefs, res, modulePath);
            // 校验结果不影响启用
            initialized = true;
            if (initialized) {
                // 注册hook
                registerHooks();
            }
        }
        // Zygote hooks also need isCompatibleVersion to pass, but the two package handlers test
        // only initialized. Each hook has its own try, so a throwable is logged and the loop moves
        // on.
        if (initialized && isCompatibleVersion(res, modulePath)) {
            for (HookEntrance.ZygoteInitHook hook : zygoteHooks) {
                try {
                    hook.initHook(startupParam, prefs, res);
                } catch (Throwable throwable) {
                    XposedBridge.log(throwable);
                }
            }
        }
    }

    /**
     * Resource hooks share the module's res, and prefs is reloaded first so each package sees
     * current settings.
     */
    public static void handleInitPackageResources(XC_InitPackageResources.InitPackageResourcesParam resParam) {
        if (!Boolean.TRUE.equals(initialized)) return;
        prefs.reload();
        for (HookEntrance.InitResourcesHook hook : initResourcesHooks) {
            try {
                if (hook.shouldHookResources(resParam, prefs, res))
                    hook.hookResources(resParam, prefs, res);
            } catch (Throwable throwable) {
                XposedBridge.log(throwable);
            }
        }
    }

    /**
     * Same gate and per-hook isolation as the resource handler, but over the load-package list,
     * with shouldHook deciding per package.
     */
    public static void handleLoadPackage(XC_LoadPackage.LoadPackageParam loadPackageParam) {
        if (!Boolean.TRUE.equals(initialized)) return;
        prefs.reload();
        for (HookEntrance.LoadPackageHook hook : loadPackageHooks) {
            try {
                if (hook.shouldHook(loadPackageParam, prefs, res))
                    hook.hookPackage(loadPackageParam, prefs, res);
            } catch (Throwable throwable) {
                XposedBridge.log(throwable);
            }
        }
    }

    /**
     * Splits the path on "/" and keys the check with the text before the first "-" in segment 3.
     * For "/data/app/pkg-1/base.apk" the parts are "", "data", "app", "pkg-1", "base.apk", so the
     * key is "pkg". A path with under four segments, or no "-" in that one, throws here, outside
     * any try.
     */
    private static boolean isCompatibleVersion(XModuleResources moduleRes, String modulePath) {
        String[] tmp = modulePath.split("/");
        String password = tmp[3].substring(0, tmp[3].indexOf("-"));
        XposedBridge.log(password);
        // Both resource pairs must pass, and the && skips the second pair when the first fails.
        // Each pair is an encrypted string id and the id of its expected hash.
        return check(moduleRes, password, 2131165507, 2131165198) &&
                check(moduleRes, password, 2131166119, 2131165197);
    }

    private static boolean check(XModuleResources moduleRes, String password, int encrypted, int normal) {
        String encryptedText = moduleRes.getString(encrypted);
        DesCipher cipher = new DesCipher(password);
        String plainText = cipher.decrypt(encryptedText);
        // When decryption returns the input unchanged, the check counts as failed, so the hash is
        // not compared.
        if (StringUtils.isEqual(plainText, encryptedText)) return false;
        // Passes only when the MD5 of the decrypted text equals the string stored under the normal
        // resource id.
        return StringUtils.isEqual(StringUtils.md5(plainText), moduleRes.getString(normal));
    }
}
