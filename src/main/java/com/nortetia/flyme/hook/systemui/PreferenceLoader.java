/*
 * Hands out XSharedPreferences for the module's own preferences and for other packages' files.
 * Each instance is cached, so a repeat request reloads the same object instead of building a new
 * one. The default instance is guarded by the class lock; the others are keyed by absolute path in
 * a map guarded by the map itself.
 */
package com.nortetia.flyme.hook.systemui;

import android.util.ArrayMap;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.FileUtils;

import de.robv.android.xposed.XSharedPreferences;

import java.io.File;

/**
 * 用于Xposed 多进程读取preferences
 */
public class PreferenceLoader {

    private static XSharedPreferences defaultPrefs;
    private static ArrayMap<String, XSharedPreferences> preferencesCache = new ArrayMap<>();


    //用包名生成xsp,默认包名对应默认preferences
    public static XSharedPreferences getPreferencesForPackage(String packageName) {
        // Any other package gets its own shared prefs dir, with a file named package name +
        // DEF_PREFERENCES + ".xml".
        return FileUtils.dataDirName.equals(packageName) ? getDefaultPreferences() :
                getPreferencesInDir(packageName, packageName + ConstUtils.DEF_PREFERENCES);
    }

    //默认preferences
    public static XSharedPreferences getDefaultPreferences() {
        synchronized (PreferenceLoader.class) {
            if (defaultPrefs == null) {
                // The first call builds it from the prefs dir; later calls only reload it.
                File sourcePreferencesFile = new File(FileUtils.getPrefsFile(), FileUtils.dataDirName + ConstUtils.DEF_PREFERENCES + ".xml");
                defaultPrefs = new XSharedPreferences(sourcePreferencesFile);
            } else {
                defaultPrefs.reload();
            }
            return defaultPrefs;
        }
    }

    //根据preferences文件生成xsp
    public static XSharedPreferences getPreferences(File file) {
        // The absolute path is the key, so different File objects for the same path share one
        // instance.
        String absolutePath = file.getAbsolutePath();
        synchronized (preferencesCache) {
            XSharedPreferences preferences;
            if (preferencesCache.containsKey(absolutePath)) {
                preferences = preferencesCache.get(absolutePath);
                preferences.reload();
            } else {
                preferences = new XSharedPreferences(file);
                preferencesCache.put(absolutePath, preferences);
            }
            return preferences;
        }
    }

    //生成指定名称的 xsp
    public static XSharedPreferences getPreferencesByName(String sourcePreferencesName) {
        return getPreferences(new File(FileUtils.getPrefsFile(), sourcePreferencesName + ".xml"));
    }

    public static XSharedPreferences getPreferencesInDir(String dataDirName, String sourcePreferencesName) {
        return getPreferences(new File(FileUtils.getSharedPrefsFile(dataDirName), sourcePreferencesName + ".xml"));
    }
}
