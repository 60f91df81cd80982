package com.nortetia.xzgzs.tools.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.QueuedWork;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.nortetia.flyme.common.contacts.ContactItem;
import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.hook.systemui.PreferenceLoader;
import com.nortetia.flyme.xposed.StartXposedModule;
import com.nortetia.xzgzs.tools.MainActivity;
import com.nortetia.xzgzs.tools.Pages;
import com.nortetia.xzgzs.tools.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TabAppListActivityTest {

    static final List<File> written = new ArrayList<>();

    @Rule
    public final ExternalResource screens = screens();

    /**
     * Lists load on the calling thread, so a screen is ready once its looper is idle; the list
     * files a test's screens wrote go again after it, as before a first start.
     */
    public static ExternalResource screens() {
        return new ExternalResource() {
            @Override
            protected void before() {
                ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            }

            @Override
            protected void after() {
                for (File file : written) {
                    file.delete();
                }
                written.clear();
            }
        };
    }

    /** An app with a launcher activity; system apps carry FLAG_SYSTEM. */
    public static void install(String pkg, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** The intent of MainActivity's entry with this title (started as restored: no first-start setup). */
    public static Intent entry(String title) {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup(new Bundle()).get();
        PreferenceScreen entries = ((PreferenceFragment) main.getFragmentManager()
                .findFragmentById(android.R.id.content)).getPreferenceScreen();
        for (int i = 0; i < entries.getPreferenceCount(); i++) {
            if (title.equals(entries.getPreference(i).getTitle().toString())) {
                return entries.getPreference(i).getIntent();
            }
        }
        throw new AssertionError(title);
    }

    /**
     * Starts the screen the intent names. On a device the app's preferences are in the folder the
     * hooks read (FileUtils.getPrefsFile()); Robolectric keeps them in a temporary folder, so the
     * screen is pointed there first, and the list files of an earlier run are removed.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent, String... files) throws Exception {
        for (String file : files) {
            written.add(new File(FileUtils.getPrefsFile(), file + ".xml"));
            written.get(written.size() - 1).delete();
        }
        ActivityController<T> controller = Robolectric.buildActivity(
                (Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        FileUtils.redirectPrefsDir(controller.get(), FileUtils.getPrefsFile());
        T activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the row whose item name has this part (app "name,package"); the row, or null. */
    public static View row(FragmentActivity activity, int tab, String part) {
        ListView list = ((ListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.content + ":" + tab)).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String name = ((ContactItem) list.getAdapter().getItem(i)).getName();
            if (("," + name + ",").contains("," + part + ",")) {
                View view = list.getAdapter().getView(i, null, list);
                list.performItemClick(view, i, i);
                return view;
            }
        }
        return null;
    }

    /** Picks a choice of the popup a tap opened. */
    public static void choose(int id) {
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(id, 0);
    }

    /** The list file as the hooks read it, once the app's pending writes are done. */
    public static SharedPreferences hookReads(String file) {
        QueuedWork.waitToFinish();
        return PreferenceLoader.getPreferencesByName(file);
    }

    /** A tapped app opens its own settings page, whose kill action stops the app through root. */
    @Test
    public void appOpensItsSettingsAndIsKilled() throws Exception {
        install("com.example.one", false);
        TabAppListActivity list = open(entry("应用设置"));
        row(list, 0, "com.example.one");
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(AppSettingActivity.class.getName(), next.getComponent().getClassName());

        AppSettingActivity settings = open(next);
        PreferenceFragment page = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content);
        String key = settings.getString(R.string.pref_key_app_size);
        ((EditTextPreference) page.findPreference(key)).setText("One!");
        QueuedWork.waitToFinish();
        assertEquals("One!", PreferenceLoader.getPreferencesForPackage("com.example.one").getString(key, null));

        // The root shell finds a stand-in "am" that notes its arguments.
        File bin = Files.createTempDirectory("bin").toFile();
        File am = new File(bin, "am");
        Files.write(am.toPath(), ("#!/bin/sh\necho \"$@\" > " + bin + "/args\n").getBytes());
        am.setExecutable(true);
        String path = System.setProperty("shell.path", bin.getPath());
        shadowOf(settings).clickMenuItem(1000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.setProperty("shell.path", path);
        assertEquals("force-stop com.example.one", new String(Files.readAllBytes(new File(bin, "args").toPath())).trim());
        assertEquals(settings.getString(R.string.kill_toast_sc), ShadowToast.getTextOfLatestToast());
        assertEquals("com.example.one", shadowOf((ActivityManager) settings
                .getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
    }

    /** Per-app rows: the app's own status bar colour reaches its resumed activity, and its DPI the file the density hook reads. */
    @Test
    public void perAppRowsDriveTheAppHooks() throws Throwable {
        install("com.example.one", false);
        TabAppListActivity list = open(entry("应用设置"));
        row(list, 0, "com.example.one");
        AppSettingActivity settings = open(shadowOf(list).getNextStartedActivity());
        PreferenceFragment page = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        Pages.change(page, ConstUtils.APP_STATUS_BAR_COLOR_OPEN, true);
        Pages.change(page, ConstUtils.APP_STATUS_BAR_COLOR, "#FFEEEEEE");
        Pages.change(page, ConstUtils.APP_REPLACE_DPI, true);
        Pages.change(page, ConstUtils.APP_CUSTOM_DPI, 400);
        XSharedPreferences appPrefs = PreferenceLoader.getPreferencesForPackage("com.example.one");
        assertTrue(appPrefs.getBoolean(ConstUtils.APP_REPLACE_DPI, false));
        assertEquals(400, appPrefs.getInt(ConstUtils.APP_CUSTOM_DPI, 0));

        XposedBridge.hooks.clear();
        Object module = StartXposedModule.loadModule();
        ((IXposedHookZygoteInit) module).initZygote(StartXposedModule.startupParam());
        StartXposedModule.loadPackage(module, "com.example.one");
        Activity activity = Robolectric.buildActivity(OneActivity.class).create().get();
        XposedBridge.invoke(Activity.class.getDeclaredMethod("onResume"), activity);
        // The colour field is Flyme's own, so here only the light-bar flag that comes with it shows.
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR,
                activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** An activity of the app whose page was set. */
    public static class OneActivity extends Activity {
        @Override
        public String getPackageName() {
            return "com.example.one";
        }
    }
}
