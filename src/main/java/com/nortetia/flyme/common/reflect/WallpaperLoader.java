package com.nortetia.flyme.common.reflect;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class WallpaperLoader {

    /**
     * The current system wallpaper as a bitmap.
     */
    public static Bitmap loadWallpaper(Context context) {
        return ((BitmapDrawable) WallpaperManager.getInstance(context).getDrawable()).getBitmap();
    }
}
