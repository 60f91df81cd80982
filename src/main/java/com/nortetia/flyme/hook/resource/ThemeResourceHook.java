/*
 * Serves drawables from replacement files for packages switched on in app_resources_list. It hooks
 * Resources.getDrawableForDensity in every zygote-forked process and returns a drawable decoded
 * from a file stream instead of letting the original lookup run. getTheme caches one interceptor,
 * or null, per resource package, so the list is consulted once per package per process. On each
 * call the resolved resource value and entry name decide through matchesFile whether a file
 * replaces it. Any early return lets the original method run.
 */
package com.nortetia.flyme.hook.resource;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.ArrayMap;
import android.util.TypedValue;

import com.nortetia.flyme.hook.systemui.PreferenceLoader;
import com.nortetia.flyme.theme.PackageThemeResources;
import com.nortetia.flyme.theme.ThemeInterceptor;
import com.nortetia.flyme.xposed.HookEntrance;

import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

import java.io.InputStream;

/**
 * 资源替换: drawables of the apps set to "1" in "app_resources_list" are loaded from the files
 * ReplaceSelectActivity copied to the module's data folder (<package>/<drawable-dpi>/<name>.png).
 */
public class ThemeResourceHook implements HookEntrance.ZygoteInitHook {

    /**
     * Keyed by resource package name. A null value records a package that is off, so it is not
     * looked up again. Access goes through the map's own monitor.
     */
    private static final ArrayMap<String, ThemeInterceptor> themes = new ArrayMap<>();

    @Override
    public void initHook(IXposedHookZygoteInit.StartupParam startupParam, SharedPreferences prefs, Resources res) {
        XposedHelpers.findAndHookMethod(Resources.class, "getDrawableForDensity", int.class, int.class,
                Resources.Theme.class, new XC_MethodHook() {
                    @Override
                    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
                        Resources resources = (Resources) param.thisObject;
                        int id = (Integer) param.args[0];
                        // The package comes from the resource id, so a framework drawable used by
                        // an app resolves to "android" and uses the system replacements.
                        String packageName = resources.getResourcePackageName(id);
                        ThemeInterceptor theme = getTheme(packageName, resources);
                        if (theme == null) return;
                        TypedValue value = new TypedValue();
                        // resolveRefs is true so that references are followed and assetCookie and
                        // the value describe the final file entry.
                        resources.getValue(id, value, true);
                        String fileName = resources.getResourceEntryName(id);
                        if (!theme.matchesFile(value.assetCookie, value, packageName, fileName)) return;
                        InputStream is = theme.openStream(value.assetCookie, value, packageName, fileName);
                        // No stream means no file for this entry, and the original drawable loads
                        // instead.
                        if (is == null) return;
                        try {
                            // setResult skips the original method. The stream is closed in finally
                            // whether or not decoding succeeds.
                            param.setResult(Drawable.createFromResourceStream(resources, value, is, fileName));
                        } finally {
                            is.close();
                        }
                    }
                });
    }

    /** The package's replacements, or null when it is not on in app_resources_list. */
    private static ThemeInterceptor getTheme(String packageName, Resources resources) {
        synchronized (themes) {
            // containsKey is used instead of a null check on get, because a cached null must count
            // as already decided.
            if (!themes.containsKey(packageName)) {
                Object on = PreferenceLoader.getPreferencesByName("app_resources_list").getAll().get(packageName);
                PackageThemeResources theme = null;
                // toString accepts the value whatever type it was saved as; for example, an
                // Integer 1 also gives "1".
                if (on != null && "1".equals(on.toString())) {
                    theme = "android".equals(packageName) ? PackageThemeResources.getSystem(resources)
                            : new PackageThemeResources(packageName, resources);
                    // Read from the data folder that ReplaceSelectActivity fills.
                    theme.setUseExternalDir(false);
                }
                themes.put(packageName, theme);
            }
            return themes.get(packageName);
        }
    }
}
