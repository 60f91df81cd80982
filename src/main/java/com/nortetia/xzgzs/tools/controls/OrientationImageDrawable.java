/*
 * Shows one of two image files depending on whether its bounds are wider than tall, decoding the
 * matching file lazily inside draw. The decoded bitmap is kept until the orientation of the bounds
 * flips, so repeated draws reuse it. Files should be set before the first draw, since a changed
 * file is read only on the next orientation flip or while no drawable exists. Color filters are
 * ignored.
 */
package com.nortetia.xzgzs.tools.controls;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;

import com.nortetia.flyme.common.utils.BitmapUtils;

public class OrientationImageDrawable extends Drawable {

    private boolean landscape = false; //是否是横屏

    private File landscapeFile;  //横屏图片文件
    private File portraitFile;  //竖屏图片文件

    private Bitmap bitmap;
    private BitmapDrawable bitmapDrawable;

    /**
     * Screen size is read once at construction and used as the decode target, swapped for
     * landscape.
     */
    private int screenWidth;
    private int screenHeight;

    private int alpha = 255;

    private Resources resources;

    public OrientationImageDrawable(Resources res) {
        this.resources = res;
        screenWidth = resources.getDisplayMetrics().widthPixels;
        screenHeight = resources.getDisplayMetrics().heightPixels;
    }

    private void updateBitmap() {
        boolean isLandscape = getBounds().width() > getBounds().height();
        // Rebuilding is skipped while orientation is unchanged and a drawable exists; with no
        // drawable, every draw tries again.
        if (isLandscape == landscape && bitmapDrawable != null) {
            return;
        }
        landscape = isLandscape;
        File imageFile = isLandscape ? landscapeFile : portraitFile ;
        if (imageFile != null && imageFile.exists()) {
            // In landscape the target width is the screen height and the target height the screen
            // width.
            bitmap = BitmapUtils.decodeScaledBitmapFile(
                    imageFile,
                    isLandscape ? screenHeight : screenWidth,
                    isLandscape ? screenWidth : screenHeight);
            bitmapDrawable = new BitmapDrawable(resources, bitmap);
            bitmapDrawable.setBounds(getBounds());
            // The stored alpha is applied only here, when a new drawable is built.
            bitmapDrawable.setAlpha(alpha);
        } else {
            // When the file is unset or absent, the previous bitmap is recycled and nothing is
            // drawn.
            if (bitmap != null) {
                bitmap.recycle();
            }
            bitmapDrawable = null;
        }

    }

    @Override
    public void draw(Canvas canvas) {
        updateBitmap();
        if (bitmapDrawable != null) {
            bitmapDrawable.draw(canvas);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }


    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    public void setLandscapeFile(File landscapeFile) {
        this.landscapeFile = landscapeFile;
    }

    public void setPortraitFile(File portraitFile) {
        this.portraitFile = portraitFile;
    }



}
