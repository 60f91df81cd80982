package com.nortetia.flyme.theme;

import android.content.res.Resources;

import com.nortetia.flyme.common.utils.FileUtils;

import java.io.File;

public class ThemeResources2 extends BaseThemeResources {

    private String packageName;
    /**
     * Chooses which directory holds the theme files. It does not enable or disable the theme.
     */
    private boolean caching = true;
    private static ThemeResources2 instance = null;

    public ThemeResources2(String packageName, Resources resources) {
        super(resources);
        this.packageName = packageName;
    }

    /**
     * Only the Resources from the first call is kept. Later arguments are ignored.
     */
    public static ThemeResources2 getSystem(Resources res) {
        synchronized (ThemeResources2.class) {
            if (instance == null) {
                instance = new ThemeResources2("android", res);
                instance.setEnabled2(true);
            }
        }

        return instance;
    }

    @Override
    protected File getThemeDir(String packageName) {
        return caching ? FileUtils.getExternalAppDir(packageName, false) : FileUtils.getContextDirFull(null, packageName, false, false);
    }

    @Override
    public void setEnabled(boolean enabled) {
        caching = enabled;
    }

    public String getPackageName() {
        return packageName;
    }

}
