package com.private_.private_.goto_;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Stand-in for Universal Image Loader's ImageLoader under its scrambled name; hands on to
 * com.nostra13.universalimageloader.core.ImageLoader.
 */
public class import__2 {

    private static final import__2 instance = new import__2();

    /**
     * Initialises the shared loader with the default configuration. The app calls this once at
     * start, before private__6() is used.
     */
    public static void init(Context context) {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
    }

    /** getInstance */
    public static import__2 private__6() {
        return instance;
    }

    /** displayImage */
    public void private__8(String uri, ImageView imageView) {
        ImageLoader.getInstance().displayImage(uri, imageView);
    }

    /** getDiskCache */
    public DiskCache goto__4() {
        return new DiskCache(ImageLoader.getInstance().getDiskCache());
    }
}
