package com.nortetia.flyme.theme;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import java.io.InputStream;

/**
 * A source of replacement resources for an app: matchesFile/openStream replace a drawable's file,
 * matchesDrawable/applyDrawable change a loaded drawable.
 */
public interface ThemeInterceptor {

    boolean matchesDrawable(int cookie, TypedValue value, String packageName, String fileName);

    Drawable applyDrawable(Drawable drawable, int cookie, TypedValue value, String packageName, String fileName);

    boolean matchesFile(int cookie, TypedValue value, String packageName, String fileName);

    InputStream openStream(int cookie, TypedValue value, String packageName, String fileName);

    void setUseExternalDir(boolean useExternalDir);

    boolean isEnabled();
}
