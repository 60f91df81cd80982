package com.nortetia.flyme.hook.wallpaper;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.ArrayMap;

import com.nortetia.flyme.common.utils.DrawableUtils;

import java.io.File;

/**
 * Drawables loaded from icon files. Each file is decoded once per modification time, and every
 * caller gets its own drawable.
 */
public class IconFileCache {
    private ArrayMap<String, Drawable.ConstantState> states = new ArrayMap<>();

    /**
     * Returns null when the file is absent or can't be decoded.
     */
    public Drawable loadDrawable(File file, Resources res) {
        if (!file.exists()) return null;
        String key = file.getAbsolutePath() + "@" + file.lastModified();
        Drawable.ConstantState state = states.get(key);
        if (state == null) {
            Drawable drawable = DrawableUtils.loadDrawableFromFile(file, res);
            if (drawable == null) return null;
            state = drawable.getConstantState();
            states.put(key, state);
        }
        return state.newDrawable(res);
    }
}
