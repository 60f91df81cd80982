/*
 * Runs the install wizard with RootGranted forcing root access on. Commands then reach the shell
 * scripts that LoopbackApplication writes, and each script appends its command line to the
 * commands file. The first test serves a framework zip named for sdk35-arm and starts MainActivity
 * so the update config names that zip. It then clicks the framework button, waits for the status
 * text, and checks the unpacked files, the exact five shell commands and the install log. The
 * second test registers the store package and checks that the permission tool's button opens its
 * detail page in that store.
 */
package com.nortetia.xzgzs.tools;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.widget.TextView;

import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.remote.tools.policy.UpdateChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.nortetia.xzgzs.tools.LoopbackApplication.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The served config names the recommended framework zip for this SDK and ABI: sdk35-arm. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoopbackApplication.RootGranted.class)
public class InstallActivityTest {

    @Test
    public void downloadsUnpacksAndRunsTheInstallScript() throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(
                new File(LoopbackApplication.folder, "update/xposed-sdk35-arm.zip")))) {
            out.putNextEntry(new ZipEntry("system/framework/XposedBridge.jar"));
            out.write(new byte[]{1, 2, 3});
        }
        // The commands file lives for the whole process and earlier tests may have appended to it;
        // the exact-list check below must see only this run's lines.
        LoopbackApplication.commands.delete();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until the config loaded by the start screen names sdk35-arm, before the wizard is
        // opened.
        await(() -> UpdateChecker.hasUrl("sdk35-arm"));
        Activity install = LoopbackApplication.openEntry("安装向导");
        install.findViewById(R.id.setup_xposed_button).performClick();
        TextView status = (TextView) install.findViewById(R.id.tv_status);
        // Polls the status text until it reports the framework installed.
        await(() -> status.getText().toString().contains("安装框架完成"));

        File unpacked = new File(Environment.getExternalStorageDirectory(),
                "data/" + FileUtils.dataDirName + "/xposed/xposed-sdk35-arm");
        // The zip's entries land in an xposed subfolder of the unpacked folder, beside the copied
        // ub.sh asset.
        assertTrue(new File(unpacked, "xposed/system/framework/XposedBridge.jar").isFile());
        assertArrayEquals(Files.readAllBytes(new File("src/main/assets/ub.sh").toPath()),
                Files.readAllBytes(new File(unpacked, "ub.sh").toPath()));
        // Order matters: remount read-write, copy, make the script executable, run it, remove
        // /tmp. cp uses /. so the folder's contents, not the folder itself, land in /tmp.
        assertEquals(Arrays.asList("mount -o remount,rw rootfs /", "cp -R " + unpacked + "/. /tmp",
                "chmod 777 /tmp/ub.sh", "sh /tmp/ub.sh", "rm -rf /tmp"),
                Files.readAllLines(LoopbackApplication.commands.toPath()));
        // Only the sh script echoes its command line to output, so the log holds that single line.
        assertEquals(Arrays.asList("sh /tmp/ub.sh"), Files.readAllLines(
                new File(FileUtils.getExternalAppDir("crash", false), "xposed_install.log").toPath()));
    }

    /** With Meizu's app store installed, the permission tool's button opens its page there. */
    @Test
    public void installButtonOpensTheToolInTheMeizuStore() throws Exception {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.meizu.mstore";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        Activity install = LoopbackApplication.openEntry("安装向导");
        install.findViewById(R.id.supersu_install_btn).performClick();

        Intent opened = shadowOf(install).getNextStartedActivity();
        assertEquals("com.meizu.mstore", opened.getPackage());
        assertEquals("http://app.meizu.com/apps/public/detail?package_name=eu.chainfire.supersu",
                opened.getDataString());
    }
}
