/*
 * Decodes image files close to a requested size without loading full-resolution pixels. A
 * bounds-only decode reads the dimensions, calculateInSampleSize turns them into a subsampling
 * factor, a second decode applies it, and a matrix pass stretches the result to the exact size.
 * Bounds can also be read on their own, and bitmaps can be written out as PNG files.
 */
package com.nortetia.flyme.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    //计算合适的采样大小
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 原始图片的高、宽
        final int height = options.outHeight;
        final int width = options.outWidth;

        // Works from the outWidth/outHeight filled in by a bounds-only decode. A requested side of
        // 0 or less is left free. With both sides set, each ratio is rounded and the smaller one
        // wins: a 4000x3000 image requested at 1000x500 gives ratios 4 and 6, so 4. The result
        // stays 1 when nothing is requested or the image already fits. It can round to 0 when the
        // other side is far below its target, and BitmapFactory treats 0 as 1.
        int inSampleSize = 1;
        if ((reqHeight > 0 || reqWidth > 0) && (height > reqHeight || width > reqWidth)) {
            if (reqHeight > 0 && reqWidth > 0) {
                final int heightRatio = Math.round((float) height / (float) reqHeight);
                final int widthRatio = Math.round((float) width / (float) reqWidth);
                inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            } else if (reqHeight > 0) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    /**
     * 解码适当大小的图像文件
     *
     * 此函数查看图像的原始大小，只加载图像
     * 接近或稍微大一点的宽度和高度
     * 页面中可用的空间
     * 这可以避免不必要地加载大图像
     */
    public static Bitmap decodeScaledBitmapFile(File imageFile, int width, int height) {
        return decodeScaledBitmap(imageFile.getAbsolutePath(), width, height);
    }

    /**
     * Returns null when the file can't be decoded. When width and height are both positive, the
     * result has exactly that size and the aspect ratio is not kept. Otherwise it comes back at
     * the subsampled size.
     */
    public static Bitmap decodeScaledBitmap(String imagePath, int width, int height) {
        // 从磁盘解码大小仅图像
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bitmap returned by this pass is null and is ignored; only outWidth and outHeight are
        // read next.
        BitmapFactory.decodeFile(imagePath, options);

        // 计算合适的比例大小
        options.inSampleSize = calculateInSampleSize(options, width, height);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // Subsampling divides only by the integer factor. For example, 4000x3000 with factor 4
        // decodes to 1000x750 and still needs the scale below to reach 1000x500.
        Bitmap bmp = BitmapFactory.decodeFile(imagePath, options);

        // 调整大小
        if (bmp != null && width > 0 && height > 0 && (width != bmp.getWidth() || height != bmp.getHeight())) {
            // 缩放完整尺寸到所需大小
            Matrix matrix = new Matrix();
            // Each factor is target size over decoded size, so 1000x750 to 1000x500 gives 1.0 and
            // about 0.667; filtering is turned on for the resize.
            matrix.postScale((1.0f * width) / bmp.getWidth(),
                    (1.0f * height) / bmp.getHeight());
            bmp = Bitmap.createBitmap(bmp, 0, 0,
                    bmp.getWidth(), bmp.getHeight(), matrix, true);
        }

        return bmp;
    }

    public static Rect getImageBounds(File imageFile) {
        return getImagePathBounds(imageFile.getAbsolutePath());
    }

    /**
     * Reads only the file header and returns a Rect anchored at 0,0 with the image's pixel width
     * and height, without allocating pixels.
     */
    public static Rect getImagePathBounds(String imagePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        return new Rect(0, 0, options.outWidth, options.outHeight);
    }

    //保存为PNG图片
    public static void saveBitmapAsPng(Bitmap bmp, File f) {
        // PNG is lossless, so the quality value 90 has no effect. Failures to open or write the
        // file are printed and swallowed, so callers get no signal of them.
        try {
            FileOutputStream outStream = new FileOutputStream(f);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, outStream);
            outStream.flush();
            outStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
