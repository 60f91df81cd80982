/*
 * Tests that a shown heads-up's text takes a color from the stored settings. The color is either a
 * fixed value, a custom color chosen by the "-1" setting, or a theme's own color read from a zip
 * in the module's headsUp directory. Each test starts the module, attaches a heads-up view and
 * hands showNotification an entry whose row holds one TextView, then reads that view's current
 * color.
 */
package com.nortetia.flyme.hook.statusbar;

import android.os.AsyncTask;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.systemui.statusbar.NotificationData;
import com.android.systemui.statusbar.policy.HeadsUpNotificationView;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.xposed.HookEntranceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.FutureTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static com.nortetia.flyme.common.utils.ConstUtils.*;
import static com.nortetia.flyme.hook.statusbar.StatusBarHooks.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HeadsUpHookTest {

    /** An entry whose row holds one text line. */
    public static NotificationData.Entry entry(TextView title) {
        // This is the smallest entry showNotification takes here: its row is a LinearLayout whose
        // only child is the given title, so the test can read back the color applied to it.
        NotificationData.Entry entry = new NotificationData.Entry();
        LinearLayout row = new LinearLayout(title.getContext());
        row.addView(title);
        entry.row = row;
        return entry;
    }

    /** A shown heads-up's texts take the stored color; a live change to the custom color retints the next one. */
    @Test
    public void tintsHeadsUpText() throws Throwable {
        start(bool(HEADS_UP_FORCED_OPEN, true) + str(HEADS_UP_TEXT_COLOR, "#ff0000"));
        HeadsUpNotificationView headsUp = new HeadsUpNotificationView(systemUi());
        call(headsUp, "onAttachedToWindow");
        TextView title = new TextView(headsUp.getContext());
        NotificationData.Entry entry = entry(title);
        assertEquals(true, call(headsUp, "showNotification", entry));
        // The stored "#ff0000" comes back as 0xffff0000, the same color with full alpha.
        assertEquals(0xffff0000, title.getCurrentTextColor());

        // The stored file is rewritten first so the custom color "#00ff00" is present in the
        // preferences; change itself carries only the one key and value that changed.
        HookEntranceTest.writePrefs(bool(HEADS_UP_FORCED_OPEN, true) + str(HEADS_UP_TEXT_COLOR, "-1") + str(HEADS_UP_TEXT_CUSTOM_COLOR, "#00ff00"));
        change(HEADS_UP_TEXT_COLOR, "-1");
        call(headsUp, "showNotification", entry);
        assertEquals(0xff00ff00, title.getCurrentTextColor());
    }

    /** Text color "1" takes the color the chosen theme gives, not one drawn from its preview. */
    @Test
    public void themeTextColorIsTheThemesOwn() throws Throwable {
        // Builds a theme archive named "own.zip". Its config.xml names a blue text color, while
        // its preview and background are solid green, so a color sampled from the images would
        // differ from the one in the config.
        File dir = FileUtils.getContextDirFull(null, "headsUp", false, true);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "own.zip")))) {
            zip.putNextEntry(new ZipEntry("config.xml"));
            zip.write("<map><string name=\"text_color\">#FF0000FF</string></map>".getBytes("UTF-8"));
            BufferedImage green = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics paint = green.getGraphics();
            paint.setColor(java.awt.Color.GREEN);
            paint.fillRect(0, 0, 8, 8);
            for (String name : new String[]{"preview.png", "drawable-mdpi/background.png"}) {
                zip.putNextEntry(new ZipEntry(name));
                ImageIO.write(green, "png", zip);
            }
        }
        // The background "own" matches the archive's base name, and text color "1" asks for the
        // theme's color.
        start(bool(HEADS_UP_FORCED_OPEN, true) + str(HEADS_UP_TEXT_COLOR, "1") + str(HEADS_UP_BACKGROUND, "own"));
        HeadsUpNotificationView headsUp = new HeadsUpNotificationView(systemUi());
        call(headsUp, "onAttachedToWindow");
        // The theme loads on an AsyncTask; a task queued after it runs once it is done.
        FutureTask<Object> loaded = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(loaded);
        // If the test did not wait here, showNotification could run before the theme is read, and
        // the color check would not reflect the theme.
        loaded.get();
        TextView title = new TextView(headsUp.getContext());
        NotificationData.Entry entry = entry(title);
        assertEquals(true, call(headsUp, "showNotification", entry));
        // The config's "#FF0000FF" is read as ARGB, which gives opaque blue (0xff0000ff) rather
        // than the green of the images.
        assertEquals(0xff0000ff, title.getCurrentTextColor());
    }
}
