/*
 * Checks that a CircleImageView built in code, without XML attributes, draws its content. The view
 * is measured and laid out at 20 by 20 and drawn into a bitmap. The centre pixel lies inside any
 * centred circle, so it is compared with the source colour. A 4 by 4 bitmap has to be scaled up to
 * fill the view, and a GradientDrawable with no intrinsic size still has to be drawn.
 */
package com.nortetia.flyme.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleImageViewTest {

    private static int centre(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        // Drawing needs a laid-out size; without measure and layout the view would be 0 by 0 and
        // draw nothing.
        view.layout(0, 0, 20, 20);
        Bitmap drawn = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        // Pixel (10, 10) is the centre of the 20 px view.
        return drawn.getPixel(10, 10);
    }

    /** Made in code, the view draws its bitmap; a shape without a size is drawn in its colour. */
    @Test
    public void drawsTheImageInTheCircle() {
        CircleImageView view = new CircleImageView(RuntimeEnvironment.getApplication());
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        view.setImageBitmap(red);
        assertEquals(Color.RED, centre(view));

        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.BLUE);
        view.setImageDrawable(shape);
        assertEquals(Color.BLUE, centre(view));
    }
}
