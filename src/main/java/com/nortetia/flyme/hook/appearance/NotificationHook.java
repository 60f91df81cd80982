package com.nortetia.flyme.hook.appearance;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.xposed.HookEntrance;

import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

import java.io.File;

/**
 * 通知图标: a notification an app posts carries, as its small icon, the icon file picked for the app
 * on the notification icon page (FileUtils.getNotificationIcon).
 */
public class NotificationHook implements HookEntrance.ZygoteInitHook {

    @Override
    public void initHook(IXposedHookZygoteInit.StartupParam startupParam, SharedPreferences prefs, Resources res) {
        // The same switch gates the SystemUI side (StatusBarIconHook).
        if (!prefs.getBoolean(ConstUtils.NOTIFICATION_HIDE_ICON_OPEN, false)) return;

        XposedHelpers.findAndHookMethod(NotificationManager.class, "notify", String.class, int.class,
                Notification.class, new XC_MethodHook() {
                    @Override
                    protected void beforeHookedMethod(MethodHookParam param) {
                        Context context = (Context) XposedHelpers.getObjectField(param.thisObject, "mContext");
                        File icon = FileUtils.getNotificationIcon(context.getPackageName());
                        if (!icon.exists()) return;
                        ((Notification) param.args[2]).setSmallIcon(
                                Icon.createWithBitmap(BitmapFactory.decodeFile(icon.getPath())));
                    }
                });
    }
}
