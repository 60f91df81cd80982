/*
 * Font variant of the image picker, in which each item is a .ttf file and its preview is a PNG
 * rendered with that font. createItem maps a listed file to its .ttf counterpart and drops files
 * that have none. prepareFolder draws a preview for each font in a folder that lacks a matching
 * .png. After a download into cacheDir, resolveFile first generates any missing previews and then
 * points the item at key.ttf.
 */
package com.nortetia.xzgzs.tools.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.nortetia.flyme.common.contacts.FileFilters;
import com.nortetia.flyme.common.utils.BitmapUtils;
import com.nortetia.flyme.common.utils.DisplayUtils;
import com.nortetia.flyme.common.utils.FileUtils;

import java.io.File;

public class FontSelectActivity extends ImageSelectActivity {

    @Override
    protected String getFileName(final ListItem item) {
        // Downloads are saved as key.ttf, like the zip picker's key.zip.
        return item.key + ".ttf";
    }

    @Override
    protected String getDownloadUrl(final ListItem item) {
        // The item URL names the preview; the font sits beside it.
        return FileUtils.replaceExtension(item.url, ".ttf");
    }

    @Override
    protected ListItem createItem(File file) {
        // A non-null file gives an item only when its .ttf counterpart exists, as with "a.png" and
        // "a.ttf"; a null file gives an empty item.
        ListItem item = null;
        if (file != null) {
            File ttfFile = FileUtils.changeFileExtension(file, ".ttf");
            if (ttfFile.exists()) {
                item = new ListItem();
                item.file = ttfFile;
            }
        } else {
            item = new ListItem();
        }
        return item;
    }

    /**
     * Draws the target file's base name in white 18dp text, using the given font, centred on a new
     * transparent 96dp square, and writes it as PNG.
     */
    protected void renderThumbnail(Typeface typeface, File targetFile) {
        int width = DisplayUtils.dpToPx(this, 96.0F);
        int height = DisplayUtils.dpToPx(this, 96.0F);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        paint.setTypeface(typeface);
        paint.setTextSize(DisplayUtils.dpToPx(this, 18));
        paint.setColor(Color.WHITE);

        // The label is the preview file's name without its extension: "Roboto.png" gives "Roboto".
        String key = FileUtils.stripExtension(targetFile.getName());
        Rect bounds = new Rect();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.getTextBounds(key, 0, key.length(), bounds);

        Canvas canvas = new Canvas(bitmap);

        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        Rect rect = new Rect(10, 10, width - 20, height - 20);
        // Centres the text's full ascent-to-descent box vertically in rect. With rect 10..268,
        // metric top -50 and bottom 13: 10 + (258 - 13 - 50) / 2 + 50 = 157.
        int baseline = rect.top + (rect.bottom - rect.top - fontMetricsInt.bottom + fontMetricsInt.top) / 2 - fontMetricsInt.top;
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(key, rect.centerX(), baseline, paint);

        BitmapUtils.saveBitmapAsPng(bitmap, targetFile);
        // Recycling after the save releases the bitmap's pixel memory at once.
        bitmap.recycle();
    }

    @Override
    protected void resolveFile(final ListItem item) {
        // Renders previews for any new fonts in the cache, including the one just downloaded,
        // before the item points at the font file.
        prepareFolder(cacheDir);
        item.file = new File(cacheDir, item.key +".ttf");
    }

    @Override
    protected void prepareFolder(File folder) {
        // A null or missing folder does nothing. Existing previews are never redrawn, and a font
        // that fails to load is logged and skipped without stopping the loop.
        if (folder != null && folder.exists()) {
            FileFilters.ExtensionFilter filter = new FileFilters.ExtensionFilter(new String[] {".ttf"});
            File[] files = folder.listFiles(filter);
            if (files != null && files.length > 0) {
                for (File file : files) {
                    File previewFile = FileUtils.changeFileExtension(file, ".png");
                    if (!previewFile.exists()) {
                        try {
                            Typeface typeface = Typeface.createFromFile(file);
                            renderThumbnail(typeface, previewFile);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
