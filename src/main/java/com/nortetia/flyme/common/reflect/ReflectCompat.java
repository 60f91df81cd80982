package com.nortetia.flyme.common.reflect;

import android.graphics.Typeface;

public class ReflectCompat {

    /**
     * True when the platform derives weights and styles from any family
     * (Typeface.create(Typeface, int, boolean), API 28), so a label can keep its own face.
     */
    public static boolean usesCurrentTypeface() {
        try {
            Typeface.class.getMethod("create", Typeface.class, int.class, boolean.class);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }
}
