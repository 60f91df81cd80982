package com.nortetia.flyme.theme;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;

import java.io.File;

/**
 * A theme zip that pads the drawables named by getHandledNames with insets read from its
 * config.xml.
 */
public abstract class LayerInsetBase extends ZipThemeResources {

    public LayerInsetBase(String packageName, Resources resources, File file) {
        super(packageName, resources, file);
    }

    protected abstract String[] getHandledNames();

    @Override
    public boolean matchesDrawable(int cookie, TypedValue value, String packageName, String fileName) {
        if (packageName.equals(getPackageName())) {
            for (String name : getHandledNames()) {
                if (name.equals(fileName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fills insets (left, top, right, bottom, in pixels) from the config ints named by keys.
     * Returns false when the zip has no config.xml or lacks one of the keys.
     */
    protected boolean loadPaddings(int[] insets, String[] keys) {
        SharedPreferences prefs = getPrefs();
        if (prefs == null) {
            return false;
        }
        for (int i = 0; i < keys.length; i++) {
            if (!prefs.contains(keys[i])) {
                return false;
            }
            insets[i] = prefs.getInt(keys[i], 0);
        }
        return true;
    }

    protected Drawable applyLayerInset(Drawable drawable, int[] insets) {
        LayerDrawable layer = new LayerDrawable(new Drawable[]{drawable});
        layer.setLayerInset(0, insets[0], insets[1], insets[2], insets[3]);
        return layer;
    }
}
