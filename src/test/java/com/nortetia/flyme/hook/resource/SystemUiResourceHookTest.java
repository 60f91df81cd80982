/*
 * Checks that the chosen Wi-Fi icon pack replaces a SystemUI drawable. The test builds thin.zip in
 * the Wi-Fi pack folder, with an empty config.xml and a 7x7 PNG named after SystemUI's
 * stat_sys_wifi_signal_4 under drawable-mdpi. It stores "thin" as the Wi-Fi icon setting, runs the
 * resource hook for SystemUI and reads the drawable's width.
 */
package com.nortetia.flyme.hook.resource;

import android.content.res.XResources;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.xposed.HookEntranceTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import de.robv.android.xposed.XposedBridge;

import static com.nortetia.flyme.hook.resource.StringReplaceHookTest.initResources;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SystemUiResourceHookTest {

    @Before
    public void clearHooks() {
        XposedBridge.hooks.clear();
        XposedBridge.logs.clear();
    }

    /** The chosen Wi-Fi pack replaces SystemUI's Wi-Fi drawable of the same name. */
    @Test
    public void chosenPackReplacesSystemUiIcon() throws Throwable {
        // The pack folder for "wifi" comes from getContextDirFull, and the stored setting "thin"
        // names the file thin.zip in it.
        File dir = FileUtils.getContextDirFull(null, "wifi", false, true);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "thin.zip")))) {
            zip.putNextEntry(new ZipEntry("config.xml"));
            zip.write("<map></map>".getBytes("UTF-8"));
            // The entry path pairs the density folder with the drawable name that SystemUI's id is
            // looked up by.
            zip.putNextEntry(new ZipEntry("drawable-mdpi/stat_sys_wifi_signal_4.png"));
            ImageIO.write(new BufferedImage(7, 7, BufferedImage.TYPE_INT_ARGB), "png", zip);
            zip.closeEntry();
        }
        HookEntranceTest.writePrefs("<string name=\"" + ConstUtils.SB_WIFI_ICON + "\">thin</string>\n");
        XResources res = initResources(ConstUtils.SYSTEM_UI_PACKAGE_NAME);
        int id = res.getIdentifier("stat_sys_wifi_signal_4", "drawable", ConstUtils.SYSTEM_UI_PACKAGE_NAME);
        // 7 can only come from the pack's image; at the default mdpi density the intrinsic width
        // equals the pixel width.
        assertEquals(7, res.getDrawable(id).getIntrinsicWidth());
    }
}
