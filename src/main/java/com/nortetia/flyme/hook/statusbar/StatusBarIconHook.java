/*
 * Replaces status bar notification icons with per-package image files when the hide-icon option is
 * on. FileUtils.getNotificationIcon gives a file for each package: the getIcon hook returns it as
 * a drawable, the customized-icon lookups report such packages as customized and answer with the
 * hooked app's own icon resource, and ticker segments get the same drawable after they are
 * constructed. The Context captured in the getIcon hook is reused by the ticker hook, so segments
 * built before any getIcon call keep their original icon. Drawables are loaded through a single,
 * lazily created IconFileCache.
 */
package com.nortetia.flyme.hook.statusbar;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.hook.wallpaper.IconFileCache;
import com.nortetia.flyme.xposed.HookEntrance;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.io.File;

public class StatusBarIconHook implements HookEntrance.HookHandler
{

    /**
     * The hooked app's own icon resource id, returned by both customized-icon lookups whenever a
     * custom file exists for the package.
     */
    private static int appIconRes;

    /**
     * The name of the package field in StatusBarIcon: "iconPackage" below SDK 23 and "pkg" from 23
     * on.
     */
    private String packageFieldName;

    /**
     * Null until the getIcon hook first runs; the ticker hook skips its replacement while it is
     * null.
     */
    protected Context context;

    private IconFileCache iconLoader;

    /**
     * Creates the cache on first use and returns that same instance on every later call.
     */
    protected IconFileCache getIconLoader()
    {
        if (iconLoader == null)
        {
            iconLoader = new IconFileCache();
        }
        return iconLoader;
    }

    @Override
    public String getTargetName()
    {
        return "com.android.systemui.statusbar.StatusBarIconView";
    }

    @Override
    public void applyHook(Class<?> clazz, XC_LoadPackage.LoadPackageParam lpparam,
                          SharedPreferences prefs, Resources res)
    {

        // Stored before the option check, so it is set even when no hooks are installed.
        appIconRes = lpparam.appInfo.icon;
        // With the option off, none of the hooks below is installed and the icons stay untouched.
        if (prefs
                .getBoolean(ConstUtils.NOTIFICATION_HIDE_ICON_OPEN, false) == false)
        {
            return;
        }

        Class<?> statusBarIcon = XposedHelpers
                .findClass("com.android.internal.statusbar.StatusBarIcon",
                        lpparam.classLoader);

        packageFieldName = (Build.VERSION.SDK_INT < 23) ? "iconPackage" : "pkg";

        /**
         * 自定义图标
         */
        XposedHelpers.findAndHookMethod(clazz, "getIcon", Context.class,
                statusBarIcon, new XC_MethodHook()
                {

                    @Override
                    protected void beforeHookedMethod(MethodHookParam param)
                            throws Throwable
                    {
                        // The package name comes from the StatusBarIcon argument.
                        String packageName = (String) XposedHelpers
                                .getObjectField(param.args[1], packageFieldName);
                        File bitmapFile = FileUtils
                                .getNotificationIcon(packageName);
                        context = (Context) param.args[0];
                        Drawable icon = getIconLoader().loadDrawable(bitmapFile,
                                context.getResources());
                        // A null result leaves the original getIcon to build the icon.
                        if (icon != null)
                        {
                            param.setResult(icon);
                        }
                    }
                });

        /**
         * treat packages with a custom icon file as Meizu customized icons
         */
        Class<?> customizedIconsClass = XposedHelpers.findClass("com.flyme.systemui.statusbar.phone.MeizuCustomizedIcons",
                lpparam.classLoader);

        XposedHelpers.findAndHookMethod(customizedIconsClass, "isMeizuCustomizedIcon",
                String.class, new XC_MethodHook()
                {
                    @Override
                    protected void beforeHookedMethod(MethodHookParam param)
                            throws Throwable
                    {
                        String pkg = (String) param.args[0];
                        File bitmapFile = FileUtils.getNotificationIcon(pkg);
                        // Without a custom file the original method decides.
                        if (bitmapFile.exists())
                        {
                            param.setResult(true);
                        }
                    }
                });

        XposedHelpers.findAndHookMethod(customizedIconsClass, "getMeizuCustomizedIcon",
                String.class, new XC_MethodHook()
                {
                    @Override
                    protected void beforeHookedMethod(MethodHookParam param)
                            throws Throwable
                    {
                        String pkg = (String) param.args[0];
                        File bitmapFile = FileUtils.getNotificationIcon(pkg);
                        if (bitmapFile.exists())
                        {
                            param.setResult(appIconRes);
                        }
                    }
                });
        // Same rule for the two-argument overload; the int argument is ignored.
        XposedHelpers.findAndHookMethod(customizedIconsClass, "getMeizuCustomizedIcon",
                String.class, int.class, new XC_MethodHook()
                {
                    @Override
                    protected void beforeHookedMethod(MethodHookParam param)
                            throws Throwable
                    {
                        String pkg = (String) param.args[0];
                        File bitmapFile = FileUtils.getNotificationIcon(pkg);
                        if (bitmapFile.exists())
                        {
                            param.setResult(appIconRes);
                        }
                    }
                });


        // replace the ticker segment icon with the custom icon
        Class<?> segmentClass = XposedHelpers.findClass("com.flyme.systemui.statusbar.phone.MarqueeTicker$Segment", lpparam.classLoader);
        // Hooks every constructor, so the icon is replaced however the segment is built.
        XposedBridge.hookAllConstructors(segmentClass, new XC_MethodHook()
                {

                    @Override
                    protected void afterHookedMethod(XC_MethodHook.MethodHookParam param) throws Throwable
                    {
                        StatusBarNotification notification = (StatusBarNotification) XposedHelpers.getObjectField(param.thisObject, "notification");
                        File bitmapFile = FileUtils.getNotificationIcon(notification.getPackageName());
                        // A null context means getIcon has not run yet, and the segment keeps its
                        // own icon.
                        if (context != null)
                        {
                            Drawable icon = getIconLoader().loadDrawable(bitmapFile, context.getResources());
                            if (icon != null)
                            {
                                XposedHelpers.setObjectField(param.thisObject, "icon", icon);
                            }
                        }
                    }
                }
        );

    }
}
