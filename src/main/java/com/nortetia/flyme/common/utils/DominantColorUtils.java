/*
 * Estimates the most common color in one pixel row of a view, just below the status bar area.
 * getDominantColor makes a bitmap as wide as the view and one pixel high. drawAndSample shifts a
 * canvas so the wanted row of the view lands on it and lets the view draw, and
 * findMostFrequentColor counts the pixels. The status bar offset is read from system resources
 * once and kept in static fields shared by every call. Canvas's setViewport is looked up by
 * reflection at class load, and without it every result is 0.
 */
package com.nortetia.flyme.common.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.SparseIntArray;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DominantColorUtils {
    /**
     * Null when Canvas declares no setViewport(int, int); drawAndSample then returns 0 at once.
     */
    private static Method setViewportMethod;
    private static int statusBarHeight;
    /**
     * The sampled row, in pixels from the view's top; it stays 0 until initStatusBarHeight finds
     * the status bar dimension.
     */
    private static int statusBarOffset;

    static {
        try {
            setViewportMethod = Canvas.class.getDeclaredMethod("setViewport", int.class, int.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public static int getDominantColor(View v) {
        // 0 stands for "no color" for null or unmeasured views and for sampling failures, so
        // callers can't tell it apart from a fully transparent result.
        int color = 0;
        //控件为空或尺寸无效
        if (v == null || v.getWidth() <= 0 || v.getHeight() <= 0) return color;

        //初始化状态栏高度
        initStatusBarHeight(v.getResources());
        //通过控件的宽，创建一个以宽为基础的单个像素的位图
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), 1, Bitmap.Config.ARGB_8888);
        //通过指定的位图创建画布
        Canvas canvas = new Canvas(bitmap);

        // Only one row is sampled, so the bitmap is the view's width by 1 pixel, and anything
        // drawn outside row 0 is discarded.
        color = drawAndSample(v, canvas, bitmap, statusBarOffset );

        return color;
    }

    private static int drawAndSample(View v, Canvas canvas, Bitmap bitmap, int statusBarOffset) {

        if (setViewportMethod == null) return 0;

        try {
            setViewportMethod.invoke(canvas, v.getWidth(), v.getHeight());

            // 只绘制一行像素，并按状态栏偏移量上移
            canvas.translate(-v.getScrollX(), -v.getScrollY() - statusBarOffset);
            // Shifting by the negative scroll makes the currently visible part of the view start
            // at the canvas origin. Subtracting statusBarOffset then moves view row
            // statusBarOffset up to bitmap row 0.
            v.draw(canvas);

            // 取最频繁的颜色
            int[] pixels = new int[bitmap.getWidth()];
            // Reads the whole single row; stride and width both equal the bitmap width.
            bitmap.getPixels(pixels, 0, pixels.length, 0, 0, pixels.length, bitmap.getHeight());
            return findMostFrequentColor(pixels);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return 0;
    }

    // 查找数组中最频繁的值
    private static int findMostFrequentColor(int[] pixels) {
        // An empty or null array yields 0.
        if (pixels == null || pixels.length <= 0) return 0;

        SparseIntArray map = new SparseIntArray();
        // map holds a mapping from color value to the corresponding number
        // of occurrences of that color
        //map保存颜色值到相应发生颜色的数量的映射

        for (int pixel : pixels) {
            int count = map.get(pixel, 0); // default count is zero
            ++count;
            map.put(pixel, count);
        }

        int max = 0;
        int result = 0;
        // Ties go to the lowest int key: SparseIntArray visits keys in ascending order, and only a
        // strictly larger count replaces the current winner. Colors with alpha of 0x80 or more are
        // negative ints, so they sort first.
        for (int i = 0; i < map.size(); i++) {
            if (max < map.valueAt(i)) {
                max = map.valueAt(i);
                result = map.keyAt(i);
            }
        }

        // 如果不是足够频繁，将颜色略微调暗
        if (max < pixels.length * 0.1) {
            // With a 1080-pixel row the threshold is 108. A winner seen only 100 times is darkened
            // by 5 per channel, clamped at 0, so (200, 3, 50) becomes (195, 0, 45) with alpha
            // kept.
            int red = Color.red(result);
            int green = Color.green(result);
            int blue = Color.blue(result);
            int alpha = Color.alpha(result);
            red = Math.max(0, red - 5);
            green = Math.max(0, green - 5);
            blue = Math.max(0, blue - 5);
            result = Color.argb(alpha, red, green, blue);
        }

        return result;
    }


    //初始化状态栏及其高度
    private static void initStatusBarHeight(Resources res) {
        // Locking on the class stops the one-time setup from running twice at once. If the
        // dimension is not found, both fields stay 0 and the lookup is retried on the next call.
        synchronized (DominantColorUtils.class) {
            if (statusBarHeight == 0) {
                //获取状态栏高度的资源id
                int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
                // The offset adds the density value and 2.5 to the pixel height before truncating:
                // a 72 px bar at density 3.0 gives 72 + 3.0 + 2.5 = 77.5, so row 77.
                if (resourceId > 0) {
                    //实际距离与虚拟像素的缩放倍数
                    float density = res.getDisplayMetrics().density;
                    //获取尺寸数据
                    statusBarHeight = res.getDimensionPixelSize(resourceId);
                    //状态栏高度加上额外偏移
                    statusBarOffset = (int) (statusBarHeight + density + 2.5);
                }
            }
        }
    }
}
