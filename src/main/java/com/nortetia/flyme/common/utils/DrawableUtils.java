/*
 * Builds Drawables either by resource name from a given Resources object or by decoding an image
 * file, returning null instead of throwing when loading fails. File loading opens a stream and
 * hands it to createDrawableFromStream. That method sets the decode densities so the image is
 * scaled from its source density to the device's display density, or left unscaled when no source
 * density is given.
 */
package com.nortetia.flyme.common.utils;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.nortetia.flyme.common.reflect.BaseResourceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class DrawableUtils extends BaseResourceUtils {

    //通过drawable名称获取drawable
    public static Drawable loadDrawableByName(Resources themeResources, String name) {

        // Looks the name up in the "android" package, so framework drawable names are what resolve
        // here.
        return loadDrawableByNameAndPackage(themeResources, name, "android");
    }

    /**
     * 通过Themeresource和图片名称获取Drawable的实例
     * 第一个参数：主题的资源
     * 第二个参数：图片资源的名字
     * 第三个参数：包名
     */
    public static Drawable loadDrawableByNameAndPackage(Resources themeResources, String name, String packageName) {
        // Returns null when the name doesn't resolve (id 0) or when any Throwable is raised while
        // resolving or loading.
        try {
            //通过包名获取"drawable"资源中名称为name的id
            int id = themeResources.getIdentifier(name, "drawable", packageName);
            if (id != 0) {
                //通过id值获得Drawable对象
                return themeResources.getDrawable(id);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    //从文件内填充drawable
    public static Drawable loadDrawableFromFile(File file, Resources appResources) {
        // A density of -1 makes createDrawableFromStream use the display density as the source
        // too, so the image is not rescaled.
        return loadScaledDrawableFromFile(file, appResources, -1);
    }

    //从file文件中加载适合设备Drawable
    public static Drawable loadScaledDrawableFromFile(File file, Resources appResources, int density) {
        // The drawable's name is the file path passed through FileUtils.stripExtension. Returns
        // null if the file can't be opened or read.
        try {
            InputStream input = new FileInputStream(file);
            Drawable ret = createDrawableFromStream(input, appResources, density,
                    FileUtils.stripExtension(file.getAbsolutePath()));
            // The stream is closed only after creation returns, because the decode reads from it.
            input.close();
            return ret;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Only a density above 0 counts as a source density. With 320 on a 480-dpi display, inDensity
     * 320 and inTargetDensity 480 differ, so inScaled is true and the bitmap is enlarged by
     * 480/320 = 1.5. The caller keeps ownership of input and closes it.
     */
    public static Drawable createDrawableFromStream(InputStream input, Resources appResources, int density, String name) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        //当前应用程序的Resources目标逻辑密度等于设备的物理密度
        options.inTargetDensity = appResources.getDisplayMetrics().densityDpi;
        //位图的像素密度等于设备的物理密度或者传递过来的值
        options.inDensity = density > 0 ? density : options.inTargetDensity;
        //完整解码图片
        options.inJustDecodeBounds = false;
        //判断当前图片的像素密度是否等于前预设值
        options.inScaled = options.inDensity != options.inTargetDensity;

        /**
         * 从Resources的相关数据流中创建一个Drawable
         *
         * Resources: 用来设置Drawable的资源
         * is:        原始的数据流
         * name:      加载的drawable名字
         * opts:      解码选项
         */
        return Drawable.createFromResourceStream(appResources, null, input, name, options);
    }

}
