/*
 * Serves theme drawables from a zip archive rather than a directory: the constructor opens the
 * archive, and loadEntries indexes each drawable folder PNG by base name and folder density while
 * reading config.xml for theme metadata and preview.png for a preview bitmap. matchesFile and
 * openStream answer from that index for the bound package only, resolving names directly or
 * through the alias and fallback maps from the subclass hooks. openDrawable then picks the entry
 * for the device density or else the highest density present. The archive stays open until close
 * or finalization, and isEnabled reflects that.
 */
package com.nortetia.flyme.theme;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.ArrayMap;
import android.util.SparseArray;
import android.util.TypedValue;

import com.nortetia.flyme.common.utils.DrawableFolders;
import com.nortetia.flyme.common.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipThemeResources extends PackageThemeResources {

    private ZipFile zipFile;
    /**
     * Base drawable name to a map from folder density to the lowercased entry path, e.g. "ic_a"
     * maps to {d: "drawable-xxhdpi/ic_a.png"}, where d is what parseFolderDpi returns for the
     * folder name.
     */
    private ArrayMap<String, SparseArray<String>> drawables = new ArrayMap<>();
    private SharedPreferences prefs;
    private Bitmap preview;
    private String themeName;
    private ArrayMap<String, String> aliases = new ArrayMap<>();
    private ArrayMap<String, String> fallbacks = new ArrayMap<>();
    /**
     * Stays 0 when the archive has no config.xml, which keeps isEnabled false; a config.xml
     * without versionCode gives 1.
     */
    private int versionCode;
    private String themeType;


    public ZipThemeResources(String packageName, Resources resources, File file) {
        super(packageName, resources);

        // An IOException here leaves zipFile null, so isEnabled is false and openDrawable returns
        // null for every name.
        try {

            // The hooks are read before the archive is opened; both return null here, which
            // matchesFile and openStream treat as having no mapping.
            aliases = getAliases();
            fallbacks = getFallbacks();

            zipFile = new ZipFile(file);
            loadEntries();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadEntries() {
        Enumeration<? extends ZipEntry> entries;

        String entryName;

        entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();

            if (entry.isDirectory()) {
                continue;
            }

            entryName = entry.getName();
            if (entryName == null || entryName.length() <= 0) {
                continue;
            }

            // Names are lowercased before matching, so Config.xml or Drawable-hdpi/X.png are
            // recognised too, and the lowercased form is what gets stored.
            entryName = entryName.toLowerCase();

            if ("config.xml".equals(entryName)) {
                try {
                    InputStream is = zipFile.getInputStream(entry);

                    prefs = new ReadOnlyPreferences(is);
                    themeName = prefs.getString("themeName", "UN_KNOWN");
                    themeType = prefs.getString("themeType", "UN_KNOWN");
                    versionCode = prefs.getInt("versionCode", 1);
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                continue;
            }

            if ("preview.png".equals(entryName)) {
                try {
                    InputStream is = zipFile.getInputStream(entry);
                    preview = BitmapFactory.decodeStream(is);
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                continue;
            }

            // 解析 drawable 目录下的图片及其密度
            String[] fileNames = entryName.split(File.separator);

            // Only entries exactly one folder deep count: "drawable-hdpi/a.png" passes, while
            // "res/drawable/a.png" or "drawable/a.jpg" are skipped.
            if (fileNames.length != 2 || !fileNames[0].startsWith("drawable") || !fileNames[1].endsWith(FileUtils.pngSuffix)) {
                continue;
            }

            try {

                int density = DrawableFolders.parseFolderDpi(fileNames[0]);
                // The name ends at the first dot, so "a.9.png" and "a.png" both index as "a"; if
                // both sit in one folder, the later entry overwrites the earlier one.
                String drawableName = fileNames[1].substring(0, fileNames[1].indexOf("."));

                SparseArray<String> dmap;
                if (drawables.containsKey(drawableName)) {
                    dmap = drawables.get(drawableName);
                } else {
                    dmap = new SparseArray<>();
                }

                dmap.put(density, entryName);
                drawables.put(drawableName, dmap);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected ArrayMap<String, String> getAliases() {
        return null;
    }

    protected ArrayMap<String, String> getFallbacks() {
        return null;
    }

    /**
     * Afterwards openDrawable returns null and isEnabled is false; if closing throws, zipFile
     * keeps its reference.
     */
    @SuppressWarnings("unused")
    public void close() {
        if (zipFile != null) {
            try {
                zipFile.close();
                zipFile = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public Drawable loadDrawable(String resName) {

        TypedValue value = new TypedValue();
        Drawable dr = null;

        try {
            // openDrawable fills value.density before the stream is decoded, so the drawable is
            // scaled from the density of the chosen entry.
            InputStream is = openDrawable(value, resName);
            dr = Drawable.createFromResourceStream(getResources(), value, is, resName);
            if (is != null) {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return dr;
    }

    public ArrayMap<String, SparseArray<String>> getDrawables() {
        return drawables;
    }

    // 压缩包主题忽略此开关
    @Override
    public void setEnabled(boolean enabled) {
    }


    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (zipFile != null) {
            zipFile.close();
            zipFile = null;
        }
    }

    @Override
    public boolean matchesFile(int cookie, TypedValue value, String packageName, String fileName) {

        boolean match = false;

        // Requests for other packages do not match, and neither the enabled flag nor the base
        // class caches are consulted.
        if (packageName.equals(getPackageName())) {

            match = drawables.containsKey(fileName);
            if (!match) {
                // The alias and fallback branches exclude each other: a name with an alias never
                // reaches its fallback, even if the alias target is missing.
                if (aliases != null && aliases.size() > 0 && aliases.containsKey(fileName)) {
                    String alias = aliases.get(fileName);
                    match = drawables.containsKey(alias);
                } else if (fallbacks != null && fallbacks.size() > 0 && fallbacks.containsKey(fileName)) {
                    String fallback = fallbacks.get(fileName);
                    match = drawables.containsKey(fallback);
                }
            }
        }

        return match;
    }

    public boolean hasDrawable(String resName) {
        return drawables.containsKey(resName);
    }

    @Override
    public InputStream openStream(int cookie, TypedValue value, String packageName, String fileName) {
        if (packageName.equals(getPackageName())) {
            // Unlike matchesFile, a fallback whose target exists wins here over a drawable with
            // the requested name itself.
            if (fallbacks != null && fallbacks.size() > 0 && fallbacks.containsKey(fileName)) {
                String fallback = fallbacks.get(fileName);
                if (drawables.containsKey(fallback)) {
                    return openDrawable(value, fallback);
                }
            }
            if (drawables.containsKey(fileName)) {
                return openDrawable(value, fileName);
            } else {
                if (aliases != null && aliases.size() > 0 && aliases.containsKey(fileName)) {
                    String alias = aliases.get(fileName);
                    if (drawables.containsKey(alias)) {
                        return openDrawable(value, alias);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns null when drawableName is not a key of drawables or the archive is closed.
     */
    public InputStream openDrawable(TypedValue value, String drawableName) {
        SparseArray<String> densityEntries = drawables.get(drawableName);
        if (densityEntries == null || zipFile == null) {
            return null;
        }
        // An exact match for the device density is taken as is, with value.density set to that
        // density.
        String entryName = densityEntries.get(getDensity());
        value.density = getDensity();
        if (entryName == null) {

            // 没有当前密度的图片时取最高密度
            int ref = -1;
            int density = -1;
            // Otherwise the largest density key wins, e.g. on a 480 dpi device with entries at 320
            // and 640, the 640 entry opens and value.density becomes 640; a lone key of 0 falls
            // back to the device density.
            for (int i = 0; i < densityEntries.size(); i++) {
                int k = densityEntries.keyAt(i);
                if (k > ref) {
                    density = ref = k;
                    entryName = densityEntries.get(k);
                }
            }
            value.density = density == 0 ? getDensity() : density;
        }

        if (entryName != null) {

            ZipEntry entry = zipFile.getEntry(entryName);
            InputStream is;
            try {
                is = zipFile.getInputStream(entry);
                return is;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }


    public SharedPreferences getPrefs() {
        return prefs;
    }

    public Bitmap getPreview() {
        return preview;
    }

    @Override
    public boolean isEnabled() {
        // Ignores the base enabled flag, which setEnabled here cannot change anyway.
        return zipFile != null && versionCode > 0;
    }
}
