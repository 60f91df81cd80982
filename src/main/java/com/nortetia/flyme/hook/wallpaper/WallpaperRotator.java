package com.nortetia.flyme.hook.wallpaper;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nortetia.flyme.common.utils.ConstUtils;

import de.robv.android.xposed.XposedBridge;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * 自动更换壁纸: once a period has passed since the last change, sets the next (or a random) image
 * of the wallpaper folders as home and/or lock wallpaper. The last change time and indexes are kept
 * in the launcher's own preferences, which the launcher can write.
 */
public class WallpaperRotator {

    private Context context;
    private SharedPreferences state;
    private File[] wallpaperDirs = new File[0];
    private boolean homeEnabled;
    private boolean lockEnabled;

    public WallpaperRotator(Context context) {
        this.context = context;
        this.state = context.getSharedPreferences("auto_wallpaper", Context.MODE_PRIVATE);
    }

    public void setWallpaperDirs(File[] wallpaperDirs) {
        this.wallpaperDirs = wallpaperDirs;
    }

    public void setHomeEnabled(boolean homeEnabled) {
        this.homeEnabled = homeEnabled;
    }

    public void setLockEnabled(boolean lockEnabled) {
        this.lockEnabled = lockEnabled;
    }

    /**
     * Changes the wallpaper when periodMs has passed since the last change. keepUp sets the image
     * at its own size instead of scaling it to the wallpaper size.
     */
    public void scheduleWallpaperChange(boolean random, int periodMs, boolean keepUp) {
        long now = System.currentTimeMillis();
        if (now - state.getLong(ConstUtils.LAST_CHANGE_WALLPAPER_TIME, 0) < periodMs) return;
        List<File> files = new ArrayList<>();
        for (File dir : wallpaperDirs) {
            File[] images = dir.listFiles();
            if (images == null) continue;
            Arrays.sort(images);
            for (File image : images) {
                String name = image.getName().toLowerCase();
                if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp")) {
                    files.add(image);
                }
            }
        }
        if (files.isEmpty()) return;
        SharedPreferences.Editor editor = state.edit().putLong(ConstUtils.LAST_CHANGE_WALLPAPER_TIME, now);
        if (homeEnabled) {
            int index = nextIndex(ConstUtils.LAST_CHANGE_WALLPAPER_INDEX, random, files.size());
            setWallpaper(files.get(index), WallpaperManager.FLAG_SYSTEM, keepUp);
            editor.putInt(ConstUtils.LAST_CHANGE_WALLPAPER_INDEX, index);
        }
        if (lockEnabled) {
            int index = nextIndex(ConstUtils.LAST_CHANGE_LOCK_WALLPAPER_INDEX, random, files.size());
            setWallpaper(files.get(index), WallpaperManager.FLAG_LOCK, keepUp);
            editor.putInt(ConstUtils.LAST_CHANGE_LOCK_WALLPAPER_INDEX, index);
        }
        editor.apply();
    }

    private int nextIndex(String key, boolean random, int count) {
        if (random) return new Random().nextInt(count);
        return (state.getInt(key, -1) + 1) % count;
    }

    private void setWallpaper(File file, int which, boolean keepUp) {
        try {
            WallpaperManager manager = WallpaperManager.getInstance(context);
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (!keepUp) {
                int width = manager.getDesiredMinimumWidth();
                int height = manager.getDesiredMinimumHeight();
                if (width > 0 && height > 0) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                }
            }
            manager.setBitmap(bitmap, null, true, which);
        } catch (Throwable e) {
            XposedBridge.log(e);
        }
    }
}
