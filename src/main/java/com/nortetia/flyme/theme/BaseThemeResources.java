/*
 * Resolves themed PNG replacements for a package's resources from density-named subdirectories of
 * a per-package theme directory on disk, and hands them out as streams through the
 * ThemeInterceptor callbacks. matchesFile and openStream both call findResource, which first
 * consults the per-file resolvedCache and then scans the density directories that listDensityDirs
 * lists once per package. Only openStream records a found entry in resolvedCache, and only after
 * the file has opened. The enabled flag gates both callbacks, while the drawable hooks here pass
 * their input through unchanged for subclasses to override.
 */
package com.nortetia.flyme.theme;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.ArrayMap;
import android.util.TypedValue;

import com.nortetia.flyme.common.utils.DrawableFolders;
import com.nortetia.flyme.common.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BaseThemeResources implements ThemeInterceptor {
    private Resources resources;
    /**
     * Screen densityDpi captured at construction; also used for directories whose name yields no
     * density.
     */
    private int density;
    /**
     * Per package, the subdirectories of its theme directory with their densities; filled once per
     * package by listDensityDirs and not refreshed afterwards.
     */
    private final ArrayMap<String, List<ThemeEntry>> dirCache;
    /**
     * Per package, then per file name, entries that openStream has opened; every access
     * synchronizes on this map.
     */
    private final ArrayMap<String, ArrayMap<String, ThemeEntry>> resolvedCache;

    private boolean enabled = true;

    public BaseThemeResources(Resources resources) {
        this.dirCache = new ArrayMap<>();
        this.resolvedCache = new ArrayMap<>();
        this.resources = resources;
        this.density = resources.getDisplayMetrics().densityDpi;

    }

    /**
     * Keyed only by packageName, so the directory passed on the first call for a package decides
     * the list for all later calls, and a missing or empty directory is cached as an empty list.
     */
    private List<ThemeEntry> listDensityDirs(File file, String packageName) {

        if (!dirCache.containsKey(packageName)) {
            List<ThemeEntry> entries = new ArrayList<>();

            if (file.exists()) {
                File[] files = file.listFiles();
                if (files != null) {
                    if (files.length > 0) {
                        for (File f : files) {
                            if (f.isDirectory()) {
                                try {
                                    String dirName = f.getName();
                                    ThemeEntry en = new ThemeEntry();
                                    en.density = DrawableFolders.parseFolderDpi(dirName);
                                    // A parsed density of 0 means the folder name carried none, so
                                    // the entry takes the device density instead, e.g. 480 on a
                                    // 480 dpi screen.
                                    en.density = en.density == 0 ? density : en.density;
                                    en.file = f;
                                    entries.add(en);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
            dirCache.put(packageName, entries);
        }

        return dirCache.get(packageName);
    }

    @Override
    public boolean matchesDrawable(int cookie, TypedValue value, String packageName, String fileName) {
        return false;
    }

    /**
     * The loop does not stop at a hit, so when several density directories hold the file, the last
     * one in listFiles order wins. The result is not cached here; the caller decides that.
     */
    protected ThemeEntry findResource(int cookie, TypedValue value, String packageName, String fileName) {

        ThemeEntry entry = getCachedEntry(packageName, fileName);

        if (entry == null) {
            File pkgPath = getThemeDir(packageName);
            if (pkgPath.exists()) {

                List<ThemeEntry> densityDirs = listDensityDirs(pkgPath, packageName);
                for (ThemeEntry densityDir : densityDirs) {
                    File file = new File(densityDir.file, fileName + FileUtils.pngSuffix);

                    // A plain PNG is preferred over a nine-patch with the same base name in the
                    // same directory.
                    if (!file.exists()) {
                        file = new File(densityDir.file, fileName + ".9" + FileUtils.pngSuffix);
                    }
                    if (file.exists()) {
                        entry = new ThemeEntry();
                        entry.file = file;
                        entry.density = densityDir.density;
                    }
                }
            }
        }

        return entry;
    }

    protected ThemeEntry getCachedEntry(String packageName, String fileName) {


        synchronized (resolvedCache) {
            ThemeEntry entry = null;
            if (resolvedCache.containsKey(packageName)) {
                ArrayMap<String, ThemeEntry> entries = resolvedCache.get(packageName);
                entry = entries.get(fileName);
            }
            return entry;
        }
    }

    protected File getThemeDir(String packageName) {
        return FileUtils.getContextDirFull(null, packageName, false, false);
    }

    /**
     * The inner map is created on first use for a package; a later call with the same file name
     * replaces the earlier entry.
     */
    protected void cacheEntry(String packageName, String fileName, ThemeEntry entry) {

        synchronized (resolvedCache) {
            ArrayMap<String, ThemeEntry> entries;
            if (resolvedCache.containsKey(packageName)) {
                entries = resolvedCache.get(packageName);
            } else {
                entries = new ArrayMap<>();
            }
            entries.put(fileName, entry);
            resolvedCache.put(packageName, entries);
        }
    }

    public int getDensity() {
        return density;
    }

    @Override
    public Drawable applyDrawable(Drawable drawable, int cookie, TypedValue value, String packageName, String fileName) {
        return drawable;
    }

    public Resources getResources() {
        return resources;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void setUseExternalDir(boolean useExternalDir) {

    }

    @Override
    public boolean matchesFile(int cookie, TypedValue value, String packageName, String fileName) {
        boolean match = false;
        if (enabled) {
            ThemeEntry entry = findResource(cookie, value, packageName, fileName);
            // The existence check also catches a cached entry whose file was removed after it was
            // cached.
            match = entry != null && entry.file.exists();
        }
        return match;
    }

    @Override
    public InputStream openStream(int cookie, TypedValue value, String packageName, String fileName) {
        if (enabled) {
            ThemeEntry entry = findResource(cookie, value, packageName, fileName);
            if (entry != null) {
                try {
                    // Written before the open attempt, so value keeps the entry's density even
                    // when the open fails and null is returned.
                    value.density = entry.density;
                    InputStream is = new FileInputStream(entry.file);
                    // Caching only after a successful open keeps files that could not be opened
                    // out of resolvedCache.
                    cacheEntry(packageName, fileName, entry);
                    return is;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * A density directory or resolved image file paired with the density it should be decoded at.
     */
    static class ThemeEntry {
        int density;
        File file;
    }

}
