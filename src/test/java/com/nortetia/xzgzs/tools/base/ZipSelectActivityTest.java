/*
 * Tests the zip picker opened from the battery icon row of the charge animation page. The test
 * writes ring.zip, holding a 4x2 PNG as preview.png, into the external battery folder. The picker
 * must list it as one tile showing that bitmap. Tapping the tile stores the zip's name, without
 * its extension, under ConstUtils.SB_BATTERY_ICON in the default prefs.
 */
package com.nortetia.xzgzs.tools.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.preference.PreferenceFragment;
import android.widget.GridView;
import android.widget.ImageView;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.xzgzs.tools.Pages;
import com.nortetia.xzgzs.tools.statusbar.BatteryChargeAnimSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.nortetia.xzgzs.tools.LoopbackApplication.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZipSelectActivityTest {

    /** The battery row's picker shows each zip of its folder as the preview inside; a tap stores the zip's name. */
    @Test
    public void tileIsThePreviewAndATapStoresTheZip() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File folder = FileUtils.getExternalAppDir("battery", false);
        // The folder is created before the zip is written into it; FileOutputStream does not
        // create parent folders.
        folder.mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(folder, "ring.zip")))) {
            out.putNextEntry(new ZipEntry("preview.png"));
            // Width and height differ, so the size check also catches swapped dimensions.
            Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        PreferenceFragment page = Pages.open(BatteryChargeAnimSettings.class);
        page.findPreference(ConstUtils.SB_BATTERY_ICON).performClick(page.getPreferenceScreen());
        Intent pick = shadowOf(page.getActivity()).getNextStartedActivity();
        ZipSelectActivity picker = Robolectric.buildActivity(ZipSelectActivity.class, pick).setup().get();
        GridView grid = (GridView) picker.findViewById(android.R.id.list);
        // Waits until the folder scan has listed exactly one tile.
        await(() -> grid.getAdapter().getCount() == 1);
        ImageView tile = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(android.R.id.icon);
        Bitmap shown = ((BitmapDrawable) tile.getDrawable()).getBitmap();
        // Comparing one "WxH" string reports both sizes if either is wrong.
        assertEquals("4x2", shown.getWidth() + "x" + shown.getHeight());
        tile.performClick();

        // The stored value is "ring": the file name with ".zip" taken off.
        assertEquals("ring", FileUtils.getDefaultPrefs(picker).getString(ConstUtils.SB_BATTERY_ICON, null));
    }
}
