/*
 * Each time the hooked launcher method returns, this hook schedules a wallpaper refresh one second
 * later, and the refresh repeats every minute on a Handler. Each refresh reloads the preferences.
 * If home or lock auto-wallpaper is on, it gives WallpaperRotator the configured folders, the
 * random flag, the keep-up flag and the cycle length. Before posting, any pending run is removed,
 * so at most one refresh chain is queued.
 */
package com.nortetia.flyme.hook.launcher;

import android.os.Handler;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.common.utils.StringUtils;
import com.nortetia.flyme.hook.wallpaper.WallpaperRotator;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XSharedPreferences;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class WallpaperRefreshHook extends XC_MethodHook {

    private XSharedPreferences prefs;
    private android.content.Context context;
    private Handler handler;

    /**
     * Field initializers run before this body, so defaultFolders already exists here. It serves as
     * the fallback when no folder set is stored.
     */
    public WallpaperRefreshHook(XSharedPreferences prefs) {
        this.prefs = prefs;
        defaultFolders.add(ConstUtils.CustomizeWallPaperDir);
        defaultFolders.add(ConstUtils.ToolsWallPaperDir);

        refreshTask = new Runnable() {
            @Override
            public void run() {
                refreshWallpaper();
                // The task reposts itself, so once started it repeats every 60 s until
                // afterHookedMethod removes it and starts a fresh chain.
                handler.postDelayed(refreshTask, 60000);
            }
        };
    }

    private WallpaperRotator wallpaperRotator;
    private Runnable refreshTask;

    private HashSet<String> defaultFolders = new HashSet<String>();

    private void refreshWallpaper() {
        // Built lazily from the current context; it is reset to null when the hooked object
        // changes.
        wallpaperRotator = null != wallpaperRotator ? wallpaperRotator : new WallpaperRotator(context);

        prefs.reload();

        boolean openHomeAutoWallpaper = prefs.getBoolean(ConstUtils.AUTO_WALLPAPER_OPEN, false);
        boolean openLockAutoWallpaper = prefs.getBoolean(ConstUtils.AUTO_LOCK_WALLPAPER_OPEN, false);

        if (openHomeAutoWallpaper || openLockAutoWallpaper) {
            Set<String> autoWallpaperFolders = prefs.getStringSet(ConstUtils.AUTO_WALLPAPER_FOLDER, defaultFolders);
            if (null != autoWallpaperFolders && autoWallpaperFolders.size() > 0) {
                File[] wallPaperFolders = new File[autoWallpaperFolders.size()];
                int i = 0;
                for (Iterator it = autoWallpaperFolders.iterator(); it.hasNext(); i++) {
                    String indexPath = (String) it.next();
                    // Only the text after the first ";" is used as the path. For example,
                    // "x;/sdcard/p" becomes "/sdcard/p"; without a ";", indexOf returns -1 and the
                    // whole string is kept.
                    indexPath = indexPath.substring(indexPath.indexOf(";") + 1);
                    wallPaperFolders[i] = new File(FileUtils.restoreStoragePath(indexPath));
                }
                wallpaperRotator.setWallpaperDirs(wallPaperFolders);
            } else {
                // Returns before the rotator's enable flags or schedule are touched.
                return; // 没有配置壁纸文件夹
            }

            boolean randomChange = prefs.getBoolean(ConstUtils.AUTO_WALLPAPER_RANDOM, false);
            boolean perfectWallpaper = prefs.getBoolean(ConstUtils.AUTO_WALLPAPER_KEEP_UP, false);
            // The cycle is in minutes, with 360 both as the default and as the fallback for
            // unparsable values. It is converted to milliseconds below: 360 × 60 × 1000 =
            // 21,600,000.
            int cycle = StringUtils.parseInt(prefs.getString(ConstUtils.AUTO_WALLPAPER_CYCLE, "360"), 6 * 60);
            wallpaperRotator.setHomeEnabled(openHomeAutoWallpaper);
            wallpaperRotator.setLockEnabled(openLockAutoWallpaper);
            wallpaperRotator.scheduleWallpaperChange(randomChange, cycle * 60 * 1000, perfectWallpaper);
        }
    }

    @Override
    protected void afterHookedMethod(XC_MethodHook.MethodHookParam param) {
        // The Handler comes from the first hooked activity, on its thread. A recreated activity
        // replaces the context, and the rotator built on the old one.
        if (context != param.thisObject) {
            handler = null != handler ? handler : new Handler();
            context = (android.content.Context) param.thisObject;
            wallpaperRotator = null;
        }
        // Removing before posting means repeated calls leave a single run. For example, three
        // quick resumes produce one refresh, one second after the last resume.
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 1000); // 延迟 1秒后在刷新
    }
}
