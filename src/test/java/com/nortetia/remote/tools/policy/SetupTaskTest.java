/*
 * Checks that SetupTask, built from the main_setup layout with "1", returns "1" from runSetup when
 * the external data folder is missing but the framework's modules.list already names this app's
 * APK path.
 */
package com.nortetia.remote.tools.policy;

import android.app.Application;
import android.os.Environment;
import android.view.LayoutInflater;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.xzgzs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SetupTaskTest {

    /** Where the app's folder on the storage is missing, the setup still counts the registered module a success. */
    @Test
    public void missingStorageFolderIsNoFailure() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Asserted first, so the test really covers the missing-folder case.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "data/" + FileUtils.dataDirName).exists());
        File modules = new File(Environment.getDataDirectory(), "data/" + ConstUtils.XPOSED_PACKAGE_NAME + "/conf/modules.list");
        modules.getParentFile().mkdirs();
        // One line holding the app's own APK path, ending in a newline, so the module counts as
        // registered.
        Files.write(modules.toPath(), (app.getPackageResourcePath() + "\n").getBytes());
        try {
            SetupTask setup = new SetupTask(app, LayoutInflater.from(app).inflate(R.layout.main_setup, null), "1");
            assertEquals("1", setup.runSetup());
        } finally {
            // Removed in finally because the file sits in the shared data directory and would
            // change what later tests find registered.
            modules.delete();
        }
    }
}
