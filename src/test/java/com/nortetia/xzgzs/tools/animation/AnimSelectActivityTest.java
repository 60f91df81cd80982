/*
 * Drives the animation download screen end to end, using LoopbackApplication's served folder and
 * its log of root commands. The test writes a one-entry list.json and a matching zip, downloads
 * the entry, and then applies it twice. The first apply must rewrite desc.txt and copy the zip
 * into /system. The second apply runs with a folder blocking the cached binary's path, and then no
 * command may touch /system/bin/.
 */
package com.nortetia.xzgzs.tools.animation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.GridView;

import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.xzgzs.tools.LoopbackApplication;
import com.nortetia.xzgzs.tools.R;
import com.nortetia.xzgzs.tools.base.BaseSelectActivity;

import net.lingala.zip4j.core.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.nortetia.xzgzs.tools.LoopbackApplication.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoopbackApplication.RootGranted.class)
public class AnimSelectActivityTest {

    /** Reached from the start screen: a zip listed by the server is downloaded, its desc.txt given a colour, then applied. */
    @Test
    public void downloadsARemoteZipAndAppliesIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File served = new File(LoopbackApplication.folder, "update/bootanimation");
        served.mkdirs();
        try (FileWriter out = new FileWriter(new File(served, "list.json"))) {
            // This serves one entry, key red with url red.png, yet the download is later expected
            // at red.zip.
            out.write("[{\"key\": \"red\", \"url\": \"red.png\"}]");
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(served, "red.zip")))) {
            out.putNextEntry(new ZipEntry("desc.txt"));
            // The file uses Unix line ends and a p line, but the applied file is expected with
            // CRLF line ends, a c line and #000000 appended, so the rewrite shows in the output.
            out.write("720 1280 30\np 1 0 part0\n".getBytes("UTF-8"));
        }
        // The log is deleted first, so later reads hold only the commands issued by this test.
        LoopbackApplication.commands.delete();
        AnimSelectActivity anim = (AnimSelectActivity) LoopbackApplication.openEntry("在线开机动画");
        GridView grid = (GridView) anim.findViewById(android.R.id.list);
        // The list fills asynchronously, so await holds the test until the single served entry is
        // listed.
        await(() -> grid.getAdapter().getCount() == 1);
        BaseSelectActivity.ListItem red = (BaseSelectActivity.ListItem) grid.getAdapter().getItem(0);
        // Clicking the row's icon starts the download, and red.file points at the zip once it is
        // saved in the app's bootanimation folder.
        grid.getAdapter().getView(0, null, grid).findViewById(android.R.id.icon).performClick();
        File zip = new File(FileUtils.getExternalAppDir("bootanimation", false), "red.zip");
        await(() -> zip.equals(red.file));

        // The menu click opens a dialog, and its positive button goes ahead with the apply.
        anim.findViewById(R.id.menu_3).performClick();
        AlertDialog noBackup = ShadowAlertDialog.getLatestAlertDialog();
        noBackup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("完成"));
        ZipFile applied = new ZipFile(zip);
        assertEquals("720 1280 30\r\nc 1 0 part0 #000000\r\n",
                FileUtils.readStreamText(applied.getInputStream(applied.getFileHeader("desc.txt"))));
        // The zip goes over /system/media/bootanimation.zip through the recorded root shell.
        assertTrue(new String(java.nio.file.Files.readAllBytes(LoopbackApplication.commands.toPath()))
                .contains("cp " + zip + " /system/media/bootanimation.zip\n"));

        // Applied again where the binary's copy in the cache fails (its name taken by a folder):
        // the system's binary is left alone.
        File binary = new File(anim.getCacheDir(), "bootanimation");
        // Deleting and then creating a folder at the binary's cache path makes the binary copy
        // fail.
        binary.delete();
        binary.mkdir();
        LoopbackApplication.commands.delete();
        // Resetting the toast stops the await below from passing on the first apply's toast.
        ShadowToast.reset();
        anim.findViewById(R.id.menu_3).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("完成"));
        // Once the binary copy has failed, no recorded command may mention /system/bin/.
        assertFalse(new String(java.nio.file.Files.readAllBytes(LoopbackApplication.commands.toPath())).contains("/system/bin/"));
    }
}
