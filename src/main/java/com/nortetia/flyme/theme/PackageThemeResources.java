/*
 * Binds the file-based theme lookup to one package name and lets the caller choose the theme root,
 * using the external app directory unless setUseExternalDir(false) switches it to the context
 * directory.
 */
package com.nortetia.flyme.theme;

import android.content.res.Resources;

import com.nortetia.flyme.common.utils.FileUtils;

import java.io.File;

public class PackageThemeResources extends BaseThemeResources {

    private String packageName;
    private boolean useExternalDir = true;
    private static PackageThemeResources instance = null;

    public PackageThemeResources(String packageName, Resources resources) {
        super(resources);
        this.packageName = packageName;
    }

    /**
     * Lazily creates one shared instance for the "android" package, synchronized on the class; the
     * Resources passed on later calls are ignored.
     */
    public static PackageThemeResources getSystem(Resources res) {
        synchronized (PackageThemeResources.class) {
            if (instance == null) {
                instance = new PackageThemeResources("android", res);
                instance.setEnabled(true);
            }
        }

        return instance;
    }

    @Override
    protected File getThemeDir(String packageName) {
        return useExternalDir ? FileUtils.getExternalAppDir(packageName, false) : FileUtils.getContextDirFull(null, packageName, false, false);
    }

    @Override
    public void setUseExternalDir(boolean useExternalDir) {
        this.useExternalDir = useExternalDir;
    }

    public String getPackageName() {
        return packageName;
    }

}
