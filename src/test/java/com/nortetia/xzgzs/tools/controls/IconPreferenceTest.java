/*
 * Checks under Robolectric that IconPreference, built from attributes naming an app folder and a
 * tint colour, tints the icon it loads for a chosen file name. The test first writes a small PNG
 * into that folder, then passes the file name through the change listener and compares the icon's
 * colour filter.
 */
package com.nortetia.xzgzs.tools.controls;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;

import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.xzgzs.tools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class IconPreferenceTest {

    /** An icon loaded from the folder is tinted with the layout's tint colour. */
    @Test
    public void loadedIconTakesTheTintColour() throws Exception {
        // The appFolder value "tint" is the same name given to getExternalAppDir below, so the
        // file written there is the one the preference is expected to find.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.appFolder, "tint").addAttribute(R.attr.tintColor, "#ffff0000").build();
        IconPreference pref = new IconPreference(RuntimeEnvironment.getApplication(), attrs);
        File folder = FileUtils.getExternalAppDir("tint", false);
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "dot.png"))) {
            // A 2 by 2 bitmap is enough, since only the colour filter on the loaded icon is
            // checked, not its pixels.
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The file name goes in as the new preference value, as a choice made in the preference's
        // picker would.
        pref.callChangeListener("dot.png");
        // PorterDuffColorFilter compares colour and mode, so this passes only for opaque red with
        // MULTIPLY.
        assertEquals(new PorterDuffColorFilter(0xffff0000, PorterDuff.Mode.MULTIPLY), pref.getIcon().getColorFilter());
    }
}
