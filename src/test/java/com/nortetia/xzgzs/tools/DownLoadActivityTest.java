/*
 * Checks the download center against the served two-row list. The test first writes icons.zip,
 * with one entry, into the content folder. It then clicks both rows' buttons and waits until that
 * entry appears unpacked in the external icons folder and row 1 is enabled again. Row 0 must end
 * disabled, row 1 must show 下载, and nothing may exist at the missing file's target path.
 */
package com.nortetia.xzgzs.tools;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.nortetia.flyme.common.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.nortetia.xzgzs.tools.LoopbackApplication.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The served list (content/update/download/list.json) has a zip to unpack and a file the server lacks. */
@RunWith(RobolectricTestRunner.class)
public class DownLoadActivityTest {

    @Test
    public void downloadsAndUnpacksOrFallsBack() throws Exception {
        File zip = new File(LoopbackApplication.folder, "update/download/icons.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("battery.png"));
            out.write(new byte[]{1, 2, 3});
        }
        Activity center = LoopbackApplication.openEntry("下载中心");
        ListView list = (ListView) center.findViewById(android.R.id.list);
        // The list fills after the page opens; 2 is the row count of the served list.
        await(() -> list.getAdapter().getCount() == 2);

        button(list, 0).performClick();
        button(list, 1).performClick();
        File unpacked = new File(FileUtils.getExternalAppDir("icons", false), "battery.png");
        await(() -> unpacked.isFile() && button(list, 1).isEnabled());
        assertFalse(button(list, 0).isEnabled());
        assertEquals("下载", button(list, 1).getText().toString());
        assertFalse(FileUtils.getExternalAppDir("app_fonts/missing.ttf", false).exists());
    }

    /** A row's button as the list shows it now. */
    private static Button button(ListView list, int row) {
        // Builds a fresh row view with no convertView, so the button reflects the adapter's
        // current data and not a view on screen.
        View view = list.getAdapter().getView(row, null, list);
        return (Button) view.findViewById(R.id.download);
    }
}
