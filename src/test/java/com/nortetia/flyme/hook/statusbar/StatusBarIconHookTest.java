/*
 * Checks that a per-package notification icon file replaces the icon a notification would
 * otherwise show. A 24 by 12 PNG is written for package "a" before SystemUI code is called, and
 * its width of 24 shows that the file was used rather than the framework star drawable. The same
 * file has to reach three places: the status bar icon view, the Meizu customised-icon check and
 * the marquee ticker segment. Package "b" has no file and must be reported as not customised.
 */
package com.nortetia.flyme.hook.statusbar;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.service.notification.FlymeStatusBarNotification;

import com.android.internal.statusbar.StatusBarIcon;
import com.android.systemui.statusbar.StatusBarIconView;
import com.flyme.systemui.statusbar.phone.MarqueeTicker;
import com.flyme.systemui.statusbar.phone.MeizuCustomizedIcons;
import com.nortetia.flyme.common.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static com.nortetia.flyme.common.utils.ConstUtils.*;
import static com.nortetia.flyme.hook.statusbar.StatusBarHooks.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StatusBarIconHookTest {

    /** Writes a PNG of that width and height. */
    public static void writePng(File file, int width, int height) throws Exception {
        // Creates the parent folders first, since FileOutputStream throws FileNotFoundException
        // when the directory does not exist.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A fresh ARGB_8888 bitmap is blank but has the requested size, and the size is all
            // the assertions read; for PNG the quality argument is ignored because the format is
            // lossless.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A package with an icon file gets it in the bar and the ticker, and counts as a Flyme icon; others keep theirs. */
    @Test
    public void customNotificationIcons() throws Throwable {
        start(bool(NOTIFICATION_HIDE_ICON_OPEN, true));
        writePng(FileUtils.getNotificationIcon("a"), 24, 12);
        Context context = systemUi();
        Drawable icon = (Drawable) call(StatusBarIconView.class, "getIcon", context,
                new StatusBarIcon("a", UserHandle.CURRENT, android.R.drawable.star_on, 0, 0, null, StatusBarIcon.Type.NotifSmallIcon));
        // The width is checked because the value 24 can only come from the file written above.
        assertEquals(24, ((BitmapDrawable) icon).getBitmap().getWidth());
        assertEquals(true, call(MeizuCustomizedIcons.class, "isMeizuCustomizedIcon", "a"));
        assertEquals(false, call(MeizuCustomizedIcons.class, "isMeizuCustomizedIcon", "b"));
        MarqueeTicker.Segment segment = (MarqueeTicker.Segment) call(MarqueeTicker.Segment.class, "new",
                new FlymeStatusBarNotification("a", 1, new Notification()), null);
        // The ticker segment must load the same file for package "a", so its bitmap is also 24
        // wide.
        assertEquals(24, ((BitmapDrawable) segment.icon).getBitmap().getWidth());
    }
}
