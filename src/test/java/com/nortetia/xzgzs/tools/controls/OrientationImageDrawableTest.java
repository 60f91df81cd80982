/*
 * Checks that OrientationImageDrawable, given only a portrait image file, draws it at full opacity
 * when setAlpha was never called. The image is a 4 by 8 PNG in the cache directory, and the inner
 * drawable is read by reflection after one draw.
 */
package com.nortetia.xzgzs.tools.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OrientationImageDrawableTest {

    /** With no alpha set, the portrait image is drawn opaque. */
    @Test
    public void imageIsOpaqueWithoutSetAlpha() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "portrait.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The height is larger than the width, giving a portrait-shaped image; the bounds and
            // the canvas below use the same 4 by 8 size.
            Bitmap.createBitmap(4, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        OrientationImageDrawable drawable = new OrientationImageDrawable(RuntimeEnvironment.getApplication().getResources());
        drawable.setPortraitFile(file);
        drawable.setBounds(0, 0, 4, 8);

        drawable.draw(new Canvas(Bitmap.createBitmap(4, 8, Bitmap.Config.ARGB_8888)));
        // The field name must match the drawable's private field; renaming that field breaks this
        // test at run time, not at compile time.
        BitmapDrawable drawn = ReflectionHelpers.getField(drawable, "bitmapDrawable");
        // 255 is full opacity on the 0 to 255 Drawable alpha scale.
        assertEquals(255, drawn.getAlpha());
    }
}
