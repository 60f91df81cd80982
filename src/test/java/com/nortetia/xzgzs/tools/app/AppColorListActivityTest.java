package com.nortetia.xzgzs.tools.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.xzgzs.tools.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipFile;

import static com.nortetia.xzgzs.tools.app.TabAppListActivityTest.entry;
import static com.nortetia.xzgzs.tools.app.TabAppListActivityTest.hookReads;
import static com.nortetia.xzgzs.tools.app.TabAppListActivityTest.install;
import static com.nortetia.xzgzs.tools.app.TabAppListActivityTest.open;
import static com.nortetia.xzgzs.tools.app.TabAppListActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppColorListActivityTest {

    @Rule
    public final ExternalResource screens = TabAppListActivityTest.screens();

    static final String PKG = "com.example.target";
    /** On a device the target's class loader finds its APK's table; here the class path does. */
    static final File ARSC = new File("target/test-classes/resources.arsc");

    /**
     * The target app is this app's own resource build (target/resources.ap_): its table and its
     * resources, under a package that has no R class here, so the lists read resources.arsc.
     */
    @Before
    public void setUp() throws Exception {
        targetApp();
    }

    static void targetApp() throws Exception {
        install(PKG, false);
        ShadowPackageManager.resources.put(PKG, RuntimeEnvironment.getApplication().getResources());
        try (ZipFile apk = new ZipFile("target/resources.ap_");
             InputStream in = apk.getInputStream(apk.getEntry("resources.arsc"))) {
            Files.copy(in, ARSC.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        TabAppListActivityTest.written.add(ARSC);
        new File(FileUtils.getSharedPrefsFile(PKG), "res_color_cache.dat").delete();
        new File(FileUtils.getSharedPrefsFile(PKG), "res_string_cache.dat").delete();
    }

    /** Opens the target's list from the app list entry, edits one entry and sends the result back. */
    static FragmentActivity replace(String title, String item, String value, String... files) throws Exception {
        FragmentActivity apps = open(entry(title));
        row(apps, 0, PKG);
        FragmentActivity list = open(shadowOf(apps).getNextStartedActivity(), files);
        assertNull(row(list, 1, item));
        row(list, 0, item);
        Intent request = shadowOf(list).getNextStartedActivity();
        Activity edit = open(request);
        ((TextView) edit.findViewById(R.id.new_value)).setText(value);
        edit.findViewById(R.id.commit_btn).performClick();
        shadowOf(list).receiveResult(request, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(row(list, 1, item));
        return list;
    }

    /** A colour read from the target's table is replaced, and the app is switched on for the hook. */
    @Test
    public void colourOfTheTargetIsReplaced() throws Exception {
        FragmentActivity list = replace("应用颜色替换", "segment_tint", "#ff00ff00",
                "app_color_list", PKG + "_color_replace");
        list.findViewById(R.id.color_list_switch).performClick();
        assertEquals("#ff00ff00", hookReads(PKG + "_color_replace").getString("segment_tint", null));
        assertEquals(1, hookReads("app_color_list").getInt(PKG, 0));
    }
}
