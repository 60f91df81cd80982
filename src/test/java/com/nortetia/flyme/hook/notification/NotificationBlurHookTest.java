/*
 * Checks the SystemUI blur hook where GLStaticBlurView exists. A blur view created with the
 * background and close-blur switches on is expected to have mForceStatic set, and its onDraw is
 * expected to leave a 1x1 target bitmap untouched.
 */
package com.nortetia.flyme.hook.notification;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.android.systemui.statusbar.GLStaticBlurView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static com.nortetia.flyme.common.utils.ConstUtils.*;
import static com.nortetia.flyme.hook.statusbar.StatusBarHooks.*;
import static de.robv.android.xposed.XposedHelpers.getBooleanField;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NotificationBlurHookTest {

    /** Where SystemUI has GLStaticBlurView, each blur view is forced static and the close-blur switch leaves it undrawn. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void blurViewsAreStaticAndTheSwitchSkipsTheirDrawing() throws Throwable {
        start(bool(NOTIFICATION_BACKGROUND_OPEN, true) + bool(NOTIFICATION_CLOSE_BLUR, true));
        GLStaticBlurView blur = (GLStaticBlurView) call(GLStaticBlurView.class, "new", systemUi());
        assertTrue(getBooleanField(blur, "mForceStatic"));

        Bitmap drawn = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        call(blur, "onDraw", new Canvas(drawn));
        // 0 is transparent black, the value a new ARGB_8888 bitmap starts with.
        assertEquals(0, drawn.getPixel(0, 0));
    }
}
