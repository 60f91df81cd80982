/*
 * Runs the module's launcher hooks under Robolectric and checks what they change: a badge count on
 * an icon, label colour, a listed package answering true from AppFilter, the page reached after a
 * home press, the next wallpaper from a folder, and a light status bar once the wallpaper has been
 * sampled. Each test writes preference XML. startLauncher then loads the module, runs its zygote
 * hook and its launcher package hooks, and builds a Launcher whose onCreate goes through
 * XposedBridge.invoke. drawIcon draws a BubbleTextView the same way. The @Before method empties
 * the static hook and log lists. WallpaperShadow keeps the home bitmap in a static field that is
 * not reset between tests.
 */
package com.nortetia.flyme.hook.launcher;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.app.WallpaperManager;
import android.view.View;

import com.meizu.flyme.launcher.AppFilter;
import com.meizu.flyme.launcher.BubbleTextView;
import com.meizu.flyme.launcher.Launcher;
import com.meizu.flyme.launcher.ShortcutInfo;
import com.meizu.flyme.launcher.Workspace;
import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.hook.wallpaper.NotifyActions;
import com.nortetia.flyme.xposed.HookEntranceTest;
import com.nortetia.flyme.xposed.StartXposedModule;
import com.nortetia.xzgzs.tools.controls.BadgeDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.concurrent.FutureTask;

import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shadow is registered for every test in the class, so WallpaperManager.setBitmap and
 * getDrawable go through WallpaperShadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FlymeLauncherHookTest.WallpaperShadow.class)
public class FlymeLauncherHookTest {

    /** Robolectric's own WallpaperManager shadow fails to load at SDK 35; this one keeps the home bitmap. */
    @Implements(WallpaperManager.class)
    public static class WallpaperShadow {
        /**
         * Holds the last bitmap set for FLAG_SYSTEM. It stays null until a setBitmap call or a
         * test assigns it, and being static it keeps its value across tests.
         */
        static Bitmap home;

        @Implementation
        protected int setBitmap(Bitmap bitmap, Rect visibleCrop, boolean allowBackup, int which) {
            // Only the system (home) wallpaper is kept; a call for any other flag leaves home
            // unchanged.
            if (which == WallpaperManager.FLAG_SYSTEM) home = bitmap;
            return 1;
        }

        @Implementation
        protected Drawable getDrawable() {
            // A new drawable is made on each call, so a reader always sees the latest home bitmap.
            return new BitmapDrawable(home);
        }
    }

    @Before
    public void clearHooks() {
        // The hook list is static. Without clearing it, loading the module again would add its
        // hooks beside the previous test's hooks.
        XposedBridge.hooks.clear();
        XposedBridge.logs.clear();
    }

    /** Writes the settings, loads the module into the launcher and returns a created Launcher. */
    private Launcher startLauncher(String prefs) throws Throwable {
        // The settings are written before the module is loaded and its hooks are placed.
        HookEntranceTest.writePrefs(prefs);
        Object module = StartXposedModule.loadModule();
        ((IXposedHookZygoteInit) module).initZygote(StartXposedModule.startupParam());
        // The zygote step above has to run before the launcher package is loaded.
        StartXposedModule.loadPackage(module, FlymeLauncherHook.LAUNCHER_PACKAGE);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).get();
        // The activity is only built with get(), not driven through its lifecycle. onCreate is
        // called through XposedBridge.invoke so the hooks placed on it take part.
        XposedBridge.invoke(Launcher.class.getDeclaredMethod("onCreate", Bundle.class), launcher, (Bundle) null);
        return launcher;
    }

    /**
     * Builds an icon for pkg, with a 48x48 placeholder in the top slot and a ShortcutInfo tag
     * whose component is pkg/pkg.Main. It then draws the icon once through the hooked onDraw, so
     * callers can read the top drawable or the text colour afterwards.
     */
    private BubbleTextView drawIcon(String pkg) throws Throwable {
        BubbleTextView icon = new BubbleTextView(RuntimeEnvironment.getApplication());
        ColorDrawable drawable = new ColorDrawable();
        // setCompoundDrawables uses whatever bounds the drawable already has, and a ColorDrawable
        // has no intrinsic size, so the bounds are set by hand.
        drawable.setBounds(0, 0, 48, 48);
        icon.setCompoundDrawables(null, drawable, null, null);
        ShortcutInfo info = new ShortcutInfo();
        // The component's package is what the badge test pairs with the broadcast's packageName,
        // here com.example.mail.
        info.intent = new Intent().setComponent(new ComponentName(pkg, pkg + ".Main"));
        icon.setTag(info);
        XposedBridge.invoke(BubbleTextView.class.getDeclaredMethod("onDraw", Canvas.class), icon, new Canvas());
        return icon;
    }

    @Test
    public void badgeBroadcastShowsCountOnIcon() throws Throwable {
        startLauncher("<boolean name=\"" + ConstUtils.LAUNCHER_SHOW_BADGES + "\" value=\"true\" />\n");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(NotifyActions.ACTION_BADGE_UPDATE)
                .putExtra("packageName", "com.example.mail").putExtra("number", 3));
        // sendBroadcast only queues delivery on the main looper. idle() delivers it before the
        // icon is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        // Index 1 of getCompoundDrawables is the top slot, where drawIcon put the ColorDrawable.
        // After the hooked draw, that slot is expected to hold a BadgeDrawable.
        BadgeDrawable badge = (BadgeDrawable) drawIcon("com.example.mail").getCompoundDrawables()[1];
        // The count 3 is the "number" extra of the broadcast.
        assertEquals(3, XposedHelpers.getIntField(badge, "count"));
    }

    @Test
    public void labelDrawnInSetColour() throws Throwable {
        startLauncher("<string name=\"" + ConstUtils.LAUNCHER_LABEL_COLOR + "\">#FF00FF00</string>\n");
        // The stored string #FF00FF00 is expected as the ARGB int 0xFF00FF00, which is opaque
        // green.
        assertEquals(0xFF00FF00, drawIcon("com.example.mail").getCurrentTextColor());
    }

    @Test
    public void hiddenPackagePredicateAnswersTrue() throws Throwable {
        // The hide list is written by hand into the settings directory, with com.example.game set
        // to 1.
        File dir = FileUtils.getPrefsFile();
        dir.mkdirs();
        try (FileWriter out = new FileWriter(new File(dir, "app_hide_icon_list.xml"))) {
            out.write("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n<int name=\"com.example.game\" value=\"1\" />\n</map>\n");
        }
        startLauncher("");
        // AppFilter.m is called through invoke with the listed package's component, and the test
        // expects true.
        assertEquals(true, XposedBridge.invoke(AppFilter.class.getDeclaredMethod("m", ComponentName.class),
                new AppFilter(), new ComponentName("com.example.game", "com.example.game.Main")));
    }

    @Test
    public void homePressGoesToDefaultScreen() throws Throwable {
        Launcher launcher = startLauncher("<string name=\"" + ConstUtils.LAUNCHER_DEFAULT_SCREEN + "\">2</string>\n");
        // onNewIntent gets a bare ACTION_MAIN intent. The Workspace method b is then called with 0
        // and true, and the page is expected to be 2, the stored default screen.
        XposedBridge.invoke(Launcher.class.getDeclaredMethod("onNewIntent", Intent.class), launcher, new Intent(Intent.ACTION_MAIN));
        Workspace workspace = new Workspace();
        XposedBridge.invoke(Workspace.class.getDeclaredMethod("b", int.class, boolean.class), workspace, 0, true);
        assertEquals(2, workspace.page);
    }

    @Test
    public void wallpaperChangesToNextFileOfFolder() throws Throwable {
        File folder = new File(Environment.getExternalStorageDirectory(), "wallpapers");
        folder.mkdirs();
        // Writes 1.png as 1x1 and 2.png as 2x2, so the chosen file can be told by its width alone.
        for (int i = 1; i <= 2; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, i + ".png"))) {
                Bitmap.createBitmap(i, i, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        Launcher launcher = startLauncher("<boolean name=\"" + ConstUtils.AUTO_WALLPAPER_OPEN + "\" value=\"true\" />\n"
                + "<boolean name=\"" + ConstUtils.AUTO_WALLPAPER_KEEP_UP + "\" value=\"true\" />\n"
                + "<set name=\"" + ConstUtils.AUTO_WALLPAPER_FOLDER + "\"><string>x;" + FileUtils.toDisplayPath(folder.getPath()) + "</string></set>\n");
        // The last index is stored as 0 before onResume. The test then expects the next file,
        // 2.png, to become the home wallpaper.
        launcher.getSharedPreferences("auto_wallpaper", 0).edit().putInt(ConstUtils.LAST_CHANGE_WALLPAPER_INDEX, 0).commit();
        XposedBridge.invoke(Launcher.class.getDeclaredMethod("onResume"), launcher);
        // Advancing the main clock by one second lets delayed work posted from onResume run before
        // the shadow's home bitmap is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(2, WallpaperShadow.home.getWidth());
    }

    /** Labels following the wallpaper: once it is sampled the launcher's status bar is set for it. */
    @Test
    public void sampledWallpaperSetsStatusBar() throws Throwable {
        // The home bitmap is set before the launcher starts, so it is there to sample. A new
        // ARGB_8888 bitmap is fully transparent.
        WallpaperShadow.home = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Launcher launcher = startLauncher("<string name=\"" + ConstUtils.LAUNCHER_LABEL_COLOR + "\">1</string>\n");
        // SERIAL_EXECUTOR runs tasks one at a time in order. Waiting for an empty task queued last
        // therefore waits for any sampling queued before it, and idle() then runs what that
        // sampling posted back to the main thread.
        FutureTask<Object> sampled = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(sampled);
        sampled.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The light-status-bar flag must be set on the launcher window's decor view.
        assertTrue((launcher.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
    }
}
