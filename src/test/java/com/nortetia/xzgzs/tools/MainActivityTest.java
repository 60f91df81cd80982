/*
 * Covers MainActivity's start screen. The launch intent resolves to it, and each entry's intent
 * opens a page that is not finishing and whose content is the fragment named by EXTRA_FRAGMENT.
 * The first start writes the default white lists. On a phone without the external data folder, it
 * also rewrites modules.list to hold only this app's APK path, with no dialog. The first menu
 * action's progress dialog closes whether the root shell call returns or throws. content is shared
 * with LoopbackApplication.openEntry to find the fragment in android.R.id.content.
 */
package com.nortetia.xzgzs.tools;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.MenuItem;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.common.utils.RootShell;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void runTasksInPlace() {
        // Background tasks run on the calling thread, so their results are there when it returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * The fragment in the content frame, or null if there is none; callers cast it to
     * PreferenceFragment.
     */
    static Fragment content(Activity activity) {
        return activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** MainActivity starts as the launcher starts it, and each entry on it opens its page. */
    @Test
    public void eachEntryOpensItsPage() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(MainActivity.packageName);
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        PreferenceScreen entries = ((PreferenceFragment) content(main)).getPreferenceScreen();
        assertTrue(entries.getPreferenceCount() > 0);

        // Each entry is started from its own intent, so a wrong class name fails at Class.forName
        // or asSubclass.
        for (int i = 0; i < entries.getPreferenceCount(); i++) {
            Intent intent = entries.getPreference(i).getIntent();
            Class<? extends Activity> target = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity page = Robolectric.buildActivity(target, intent).setup().get();
            // The entry's title is the assertion message, naming the page that finished itself.
            assertFalse(entries.getPreference(i).getTitle().toString(), page.isFinishing());
            String fragment = intent.getStringExtra(MainActivity.EXTRA_FRAGMENT);
            // Entries without EXTRA_FRAGMENT open plain activities and skip the fragment check.
            if (fragment != null) {
                assertNotNull(fragment, content(page));
                assertEquals(fragment, content(page).getClass().getName());
            }
        }
    }

    /** The first start writes the default white lists that the hooks read. */
    @Test
    public void firstStartWritesWhiteLists() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Runs pending main-looper work, so anything the start posted has been written before
        // reading.
        ShadowLooper.idleMainLooper();
        Context app = RuntimeEnvironment.getApplication();
        String[] defaults = app.getResources().getStringArray(R.array.default_white_list);
        for (String list : new String[]{"notification_white_list", "flash_light_white_list",
                "app_badges_white_list", "heads_up_white_list"}) {
            SharedPreferences prefs = app.getSharedPreferences(list, FileUtils.modeFlags);
            // Each of the four lists must map the first default entry to 1; 0 is the fallback, so
            // a missing entry fails.
            assertEquals(list, 1, prefs.getInt(defaults[0], 0));
        }
    }

    /** On a fresh phone (no app folder on the storage yet) the first start registers the module, with no dialog. */
    @Test
    @Config(shadows = LoopbackApplication.RootGranted.class)
    public void firstStartOnAFreshPhoneRegistersTheModule() throws Exception {
        // Asserted first, so the test really covers a phone without the folder.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "data/" + FileUtils.dataDirName).exists());
        File modules = new File(Environment.getDataDirectory(), "data/" + ConstUtils.XPOSED_PACKAGE_NAME + "/conf/modules.list");
        modules.getParentFile().mkdirs();
        // Starts with a different APK path for the same package.
        Files.write(modules.toPath(), "/data/app/com.nortetia.xzgzs.tools-1/base.apk\n".getBytes());
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        String apk = RuntimeEnvironment.getApplication().getPackageResourcePath();
        // Exactly one line holding the current path, so the old path was replaced rather than
        // appended to.
        assertEquals(Arrays.asList(apk), Files.readAllLines(modules.toPath()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** A restart action runs through the root shell and closes its progress dialog when done. */
    @Test
    public void restartActionRunsAndCloses() {
        restartSystemUiCloses();
    }

    /** Where the root shell fails (root refused), the restart action's progress dialog still closes. */
    @Test
    @Config(shadows = RootRefused.class)
    public void restartActionClosesWhenRootIsRefused() {
        // Same steps as the test above; only the RootRefused shadow differs, making the shell call
        // throw.
        restartSystemUiCloses();
    }

    /**
     * Shadow whose killProcessByName always throws, as a shell that is not running would.
     */
    @Implements(RootShell.class)
    public static class RootRefused {
        @Implementation
        public static void killProcessByName(String packageName) {
            throw new IllegalStateException("shell is not running");
        }
    }

    static void restartSystemUiCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        // The restart action is the menu's first item, index 0.
        MenuItem systemUi = menu.getItem(0);
        main.onMenuItemSelected(0, systemUi);
        // Taken right after the selection and before idling, so it is the dialog the action
        // opened.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertNotNull(progress);
        // With tasks run in place by runTasksInPlace, one idle is enough for the dialog to close,
        // whether the shell call returned or threw.
        ShadowLooper.idleMainLooper();
        assertFalse(progress.isShowing());
    }
}
