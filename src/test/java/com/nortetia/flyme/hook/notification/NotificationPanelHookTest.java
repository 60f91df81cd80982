/*
 * Checks the notification panel background hook on a SystemUI without GLStaticBlurView. The test
 * saves a 4x8 PNG where the module keeps the panel background and starts the module with a class
 * loader that refuses that class. It puts a panel and the scrim's behind view under one root, then
 * sets the bar state. State 0 should give a background whose inner BitmapDrawable has alpha 128
 * and should keep the scrim from blurring. State 1 should remove the background.
 */
package com.nortetia.flyme.hook.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import com.android.systemui.statusbar.phone.NotificationPanelView;
import com.android.systemui.statusbar.phone.ScrimController;
import com.nortetia.flyme.common.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static com.nortetia.flyme.common.utils.ConstUtils.*;
import static com.nortetia.flyme.hook.statusbar.StatusBarHooks.*;
import static de.robv.android.xposed.XposedHelpers.getBooleanField;
import static de.robv.android.xposed.XposedHelpers.getObjectField;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class NotificationPanelHookTest {

    /** The open shade shows the background the settings page saved, at the saved alpha, unblurred; the lock screen none. */
    @Test
    public void panelGetsTheSavedBackgroundAtTheSavedAlpha() throws Throwable {
        // Passing null and false yields the file path where the test writes the background.
        File saved = FileUtils.getNotificationBackground(null, false);
        saved.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(saved)) {
            Bitmap.createBitmap(4, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A SystemUI build without GLStaticBlurView: the dispatcher takes this plain panel hook.
        start(bool(NOTIFICATION_BACKGROUND_OPEN, true) + num(NOTIFICATION_BACKGROUND_ALPHA, 128) + bool(NOTIFICATION_CLOSE_BLUR, true),
                new ClassLoader(getClass().getClassLoader()) {
                    // Any class whose name ends in GLStaticBlurView fails to load, and every other
                    // class goes to the parent as usual, so only that class looks absent.
                    @Override
                    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                        if (name.endsWith("GLStaticBlurView")) throw new ClassNotFoundException(name);
                        return super.loadClass(name, resolve);
                    }
                });
        Context app = RuntimeEnvironment.getApplication();
        FrameLayout root = new FrameLayout(app);
        NotificationPanelView panel = new NotificationPanelView(app);
        panel.setId(1);
        root.addView(panel);
        ScrimController scrim = new ScrimController(new View(app));
        // The scrim's mScrimBehind view is added to the same root as the panel.
        root.addView((View) getObjectField(scrim, "mScrimBehind"));

        call(panel, "setBarState", 0, false, false);
        Drawable background = panel.getBackground();
        // The background is given bounds and drawn once into a 40x80 bitmap before its inner
        // drawable is read.
        background.setBounds(0, 0, 40, 80);
        background.draw(new Canvas(Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888)));
        // 128 is the saved alpha setting. It is read from the wrapped BitmapDrawable, not from the
        // outer background.
        assertEquals(128, ((BitmapDrawable) getObjectField(background, "bitmapDrawable")).getAlpha());
        call(scrim, "setBlur", true);
        // With close-blur on, setBlur(true) is expected to leave mBlur false.
        assertFalse(getBooleanField(scrim, "mBlur"));

        // Moving from state 0 to state 1 checks that the hook also removes a background it set
        // earlier.
        call(panel, "setBarState", 1, false, false);
        assertNull(panel.getBackground());
    }
}
