/*
 * Tests the local animation screens against LoopbackApplication's log of root commands. apply()
 * writes a one-entry zip, opens the entry, selects the only row and runs menu action 3, then waits
 * for the completion toast. The tests check the exact command sequence, the binary copied from the
 * assets, and the rewritten desc.txt. The last test runs backup (action 1) and restore (action 2)
 * on a screen that has nothing to back up or restore.
 */
package com.nortetia.xzgzs.tools.animation;

import android.widget.ListView;

import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.xzgzs.tools.LoopbackApplication;

import net.lingala.zip4j.core.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.nortetia.xzgzs.tools.LoopbackApplication.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoopbackApplication.RootGranted.class)
public class PhoneAnimActivityTest {

    /** The first zip in the app's bootanimation folder, chosen and applied; the screen. */
    static PhoneAnimActivity apply(File zip) throws Exception {
        // The parent folder is created first, because FileOutputStream fails when the folder is
        // missing.
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("desc.txt"));
            out.write("720 1280 30\np 1 0 part0\n".getBytes("UTF-8"));
        }
        // Clearing the log means the commands read after apply come from this apply alone.
        LoopbackApplication.commands.delete();
        PhoneAnimActivity anim = (PhoneAnimActivity) LoopbackApplication.openEntry("开机动画");
        ListView list = (ListView) anim.findViewById(android.R.id.list);
        // Exactly one zip must be listed, so row 0 is the zip just written.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        // Action 3 applies the selected zip, and its result arrives later as a toast, which is why
        // the next line waits.
        anim.onMenuAction(null, 3);
        await(() -> "替换开机动画完成".equals(ShadowToast.getTextOfLatestToast()));
        return anim;
    }

    /** A zip in the app's bootanimation folder gets its background colour and is applied with the ABI's binary from the assets. */
    @Test
    public void appliesTheChosenZipThroughTheRootShell() throws Exception {
        File zip = new File(FileUtils.getExternalAppDir("bootanimation", false), "blue.zip");
        PhoneAnimActivity anim = apply(zip);

        File binary = new File(anim.getCacheDir(), "bootanimation");
        // The order is fixed: remount /system writable, copy the zip, copy the binary, set the
        // binary to 755, then set the zip to 644; readAllLines makes any extra command fail the
        // test.
        assertEquals(Arrays.asList("mount -o remount,rw /system", "cp " + zip + " /system/media/bootanimation.zip",
                "cp " + binary + " /system/bin/bootanimation", "chmod 755 /system/bin/bootanimation",
                "chmod 644 /system/media/bootanimation.zip"), Files.readAllLines(LoopbackApplication.commands.toPath()));
        // The cached binary must match the assets file arm_mtk.png byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("src/main/assets/arm_mtk.png").toPath()), Files.readAllBytes(binary.toPath()));
        ZipFile applied = new ZipFile(zip);
        assertEquals("720 1280 30\r\nc 1 0 part0 #000000\r\n",
                FileUtils.readStreamText(applied.getInputStream(applied.getFileHeader("desc.txt"))));
    }

    /** Where the binary's copy in the cache fails (its name taken by a folder), the system's binary is left alone. */
    @Test
    public void aFailedBinaryCopyIsNotApplied() throws Exception {
        // A folder at the cache path makes the binary copy fail, even though apply still ends with
        // its completion toast.
        File binary = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bootanimation");
        binary.mkdirs();
        apply(new File(FileUtils.getExternalAppDir("bootanimation", false), "red.zip"));
        assertFalse(new String(Files.readAllBytes(LoopbackApplication.commands.toPath())).contains("/system/bin/"));
    }

    /** With no backup made: backing up finds no /system/bin/bootanimation here, restoring finds no backup. */
    @Test
    public void backupAndRestoreReportWhatIsMissing() throws Exception {
        PhoneAnimActivity anim = (PhoneAnimActivity) LoopbackApplication.openEntry("关机动画");
        // Backup fails at once with no /system/bin/bootanimation present, so its toast is checked
        // without waiting.
        anim.onMenuAction(null, 1);
        assertEquals("备份失败", ShadowToast.getTextOfLatestToast());
        anim.onMenuAction(null, 2);
        // Restore reports asynchronously, so the test waits for a toast starting with 修改 before it
        // checks the full message.
        await(() -> ShadowToast.getTextOfLatestToast().startsWith("修改"));
        assertEquals("修改关机动画失败(动画文件不存在)", ShadowToast.getTextOfLatestToast());
    }
}
