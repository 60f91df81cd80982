/*
 * Checks that BadgeDrawable draws its base drawable across the bounds it is given, with native
 * graphics so real pixels can be read back.
 */
package com.nortetia.xzgzs.tools.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BadgeDrawableTest {

    /** The base fills the bounds a view gives the badge. */
    @Test
    public void baseIsDrawnInTheBadgeBounds() {
        BadgeDrawable badge = new BadgeDrawable(new ColorDrawable(Color.BLUE));
        badge.setBounds(0, 0, 8, 8);

        Bitmap drawn = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        badge.draw(new Canvas(drawn));
        // The centre pixel (4, 4) of the 8x8 bitmap is blue only if the base was drawn inside
        // those bounds.
        assertEquals(Color.BLUE, drawn.getPixel(4, 4));
    }
}
