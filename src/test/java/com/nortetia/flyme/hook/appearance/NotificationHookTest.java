/*
 * Robolectric test that NotificationHook replaces the small icon of a notification posted through
 * NotificationManager.notify with the PNG stored for the app. The test writes a preference switch
 * and the icon file, and installs the hook with PreferenceLoader's default preferences. It then
 * posts through XposedBridge.invoke and reads the posted notification back from Robolectric's
 * shadow manager.
 */
package com.nortetia.flyme.hook.appearance;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.hook.systemui.PreferenceLoader;
import com.nortetia.flyme.xposed.HookEntranceTest;
import com.nortetia.flyme.xposed.StartXposedModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import de.robv.android.xposed.XposedBridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationHookTest {

    @Before
    public void clearHooks() {
        XposedBridge.hooks.clear();
        XposedBridge.logs.clear();
    }

    /** A notification the app posts carries the icon picked for the app as its small icon. */
    @Test
    public void notificationGetsPickedIcon() throws Throwable {
        // The switch is written before initHook, which gets its preferences from
        // PreferenceLoader.getDefaultPreferences.
        HookEntranceTest.writePrefs("<boolean name=\"" + ConstUtils.NOTIFICATION_HIDE_ICON_OPEN + "\" value=\"true\" />\n");
        Application app = RuntimeEnvironment.getApplication();
        // The icon path is keyed by package, here the running app's own name.
        File png = FileUtils.getNotificationIcon(app.getPackageName());
        png.getParentFile().mkdirs();
        // Any decodable PNG will do; a 4 by 4 ARGB bitmap keeps the file small.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
        new NotificationHook().initHook(StartXposedModule.startupParam(), PreferenceLoader.getDefaultPreferences(), null);

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // A resource small icon has type TYPE_RESOURCE, so a bitmap type after posting shows the
        // hook swapped it.
        Notification notification = new Notification.Builder(app, "chat").setSmallIcon(android.R.drawable.ic_dialog_info).build();
        // Posted with a null tag and id 1; the same id finds the notification in the shadow
        // manager.
        XposedBridge.invoke(NotificationManager.class.getMethod("notify", String.class, int.class, Notification.class),
                manager, null, 1, notification);
        assertEquals(Icon.TYPE_BITMAP, shadowOf(manager).getNotification(1).getSmallIcon().getType());
    }
}
