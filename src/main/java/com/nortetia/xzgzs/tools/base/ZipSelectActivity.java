/*
 * Theme-zip variant of the image picker, in which each item is a .zip file and its preview PNG
 * comes from the theme archive. prepareFolder extracts a preview for each zip in a folder that
 * lacks a matching .png. Downloads come from the item URL with its extension replaced by .zip and
 * are saved as key.zip. resolveFile deletes any old key.png so the preview is rebuilt from the new
 * archive, then points the item at the zip.
 */
package com.nortetia.xzgzs.tools.base;

import android.graphics.Bitmap;

import com.nortetia.flyme.common.contacts.FileFilters;
import com.nortetia.flyme.common.utils.BitmapUtils;
import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.theme.ZipThemeResources;

import java.io.File;

import org.json.JSONObject;

public class ZipSelectActivity extends ImageSelectActivity {

    @Override
    protected String getFileName(final ListItem item) {
        return item.key +".zip";
    }

    @Override
    protected ListItem createItem(File file) {
        // A non-null file gives an item only when its .zip counterpart exists; a null file gives
        // an empty item.
        ListItem item = null;
        if (file != null) {
            File zipFile = FileUtils.changeFileExtension(file, ".zip");
            if (zipFile.exists()) {
                item = new ListItem();
                item.file = zipFile;
            }
        } else {
            item = new ListItem();
        }
        return item;
    }

    @Override
    protected String getDownloadUrl(final ListItem item) {
        return FileUtils.replaceExtension(item.url, ".zip");
    }

    @Override
    protected ListItem parseItem(JSONObject object) {
        ListItem item = new ListItem();
        return item;
    }

    @Override
    protected void resolveFile(final ListItem item) {
        // prepareFolder skips archives that already have a preview, so the old key.png must go
        // before the preview can be rebuilt from the new download.
        item.file = new File(cacheDir, item.key +".png");
        if (item.file.exists()) {
            item.file.delete();
        }

        prepareFolder(cacheDir);
        item.file = new File(cacheDir, item.key +".zip");
    }

    @Override
    protected void prepareFolder(File folder) {
        // A null or missing folder does nothing, and archives that already have a .png are left as
        // they are.
        if (folder != null && folder.exists()) {
            FileFilters.ExtensionFilter filter = new FileFilters.ExtensionFilter(new String[] {".zip"});
            File[] files = folder.listFiles(filter);
            if (files != null && files.length > 0) {
                for (File file : files) {
                    File previewFile = FileUtils.changeFileExtension(file, ".png");
                    if (!previewFile.exists()) {
                        try {
                            // Each archive is opened against the system UI package and closed once
                            // the preview is read.
                            ZipThemeResources themeRes = new ZipThemeResources(ConstUtils.SYSTEM_UI_PACKAGE_NAME, getResources(), file);
                            Bitmap previewBitmap = themeRes.getPreview();
                            themeRes.close();

                            // With no preview nothing is written, so a later prepareFolder tries
                            // that archive again; errors are logged per file and the loop goes on.
                            if (previewBitmap != null) {
                                BitmapUtils.saveBitmapAsPng(previewBitmap, previewFile);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
