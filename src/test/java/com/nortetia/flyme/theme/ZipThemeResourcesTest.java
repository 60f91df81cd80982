/*
 * Builds a theme archive called blue.zip in the headsUp folder, stores "blue" under the heads_up
 * preference, and loads it through ThemeFactory.loadStyle, which must return a ZipThemeResources.
 * The archive holds a config.xml map, which is read as the theme's preferences, and PNGs in
 * density folders. Running at xhdpi lets the test check which density variant is picked and how a
 * lower one is scaled. It also checks that nested entries are ignored and that closing the theme
 * stops drawable loading.
 */
package com.nortetia.flyme.theme;

import android.content.Context;
import android.content.SharedPreferences;

import com.nortetia.flyme.common.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A theme zip as HeadsUpHook loads it through ThemeFactory. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class ZipThemeResourcesTest {

    /**
     * Writes one complete archive entry with the given bytes.
     */
    private static void put(ZipOutputStream zip, String name, byte[] data) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    private static byte[] png(int size) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The PNG bytes are made with java.awt ImageIO on the JVM rather than with Android's
        // Bitmap; only the square size matters, because the tests read intrinsic widths.
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void loadsConfigAndPicksTheDrawableForTheScreenDensity() throws Exception {
        // The archive must sit in the same headsUp folder that loadStyle is given below.
        File dir = FileUtils.getContextDirFull(null, "headsUp", false, true);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "blue.zip")))) {
            put(zip, "config.xml", "<map><string name=\"text_color\">#FF0000FF</string></map>".getBytes("UTF-8"));
            put(zip, "drawable-hdpi/background.png", png(3));
            put(zip, "drawable-xhdpi/background.png", png(4));
            put(zip, "drawable-mdpi/icon.png", png(2));
            put(zip, "drawable-hdpi/icon.png", png(3));
            put(zip, "res/drawable-xhdpi/deep.png", png(5));
        }
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("t", Context.MODE_PRIVATE);
        // The stored value is the archive name without ".zip"; commit writes it synchronously,
        // before loadStyle reads it.
        prefs.edit().putString("heads_up", "blue").commit();

        ZipThemeResources theme = (ZipThemeResources) ThemeFactory.loadStyle(
                RuntimeEnvironment.getApplication().getResources(), prefs, "heads_up", "headsUp", false);
        assertTrue(theme.isEnabled());
        assertEquals("#FF0000FF", theme.getPrefs().getString("text_color", null));
        // An exact xhdpi match is used unscaled: 4 px stays 4.
        assertEquals(4, theme.loadDrawable("background").getIntrinsicWidth());
        // Without an xhdpi image the highest density is taken and scaled: 3 px at 240 dpi is 4 px.
        assertEquals(4, theme.loadDrawable("icon").getIntrinsicWidth());
        // Only entries one folder deep are drawables.
        assertFalse(theme.hasDrawable("deep"));
        // A name not in the archive, or any name once it is closed, gives no drawable.
        assertNull(theme.loadDrawable("missing"));
        // After close the archive is no longer read, which the final assertion relies on.
        theme.close();
        assertNull(theme.loadDrawable("background"));
    }
}
