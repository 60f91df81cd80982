package com.image.loader.core;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Stand-in for Universal Image Loader's ImageLoader under another name; hands on to
 * com.nostra13.universalimageloader.core.ImageLoader.
 */
public class ImageLoader {

    private static final ImageLoader instance = new ImageLoader();

    /**
     * Initialises the shared loader with the default configuration. The app calls this once at
     * start, before getInstance() is used.
     */
    public static void init(Context context) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
    }

    public static ImageLoader getInstance() {
        return instance;
    }

    public void displayImage(String uri, ImageView imageView) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(uri, imageView);
    }
}
