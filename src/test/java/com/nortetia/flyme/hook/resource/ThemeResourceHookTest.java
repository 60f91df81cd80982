/*
 * Checks that a package switched on in app_resources_list gets a drawable from a replacement file.
 * The test writes a 7x5 PNG named ic_menu_add into a drawable-mdpi folder for android. It then
 * places ThemeResourceHook directly with the startup parameters and the default preferences, and
 * calls getDrawableForDensity through XposedBridge.invoke so the hook on it runs.
 */
package com.nortetia.flyme.hook.resource;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.hook.systemui.PreferenceLoader;
import com.nortetia.flyme.xposed.StartXposedModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import de.robv.android.xposed.XposedBridge;

import static com.nortetia.flyme.hook.resource.StringReplaceHookTest.writeNamedPrefs;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ThemeResourceHookTest {

    @Before
    public void clearHooks() {
        XposedBridge.hooks.clear();
        XposedBridge.logs.clear();
    }

    /** A package on in app_resources_list gets its drawable from the copied replacement file. */
    @Test
    public void chosenAppGetsReplacementDrawable() throws Throwable {
        // In this list the value is stored as the string "1", where the other lists use an int.
        writeNamedPrefs("app_resources_list", "<string name=\"android\">1</string>\n");
        File dir = new File(FileUtils.getContextDirFull(null, "android", false, true), "drawable-mdpi");
        dir.mkdirs();
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_ARGB), "png", new File(dir, "ic_menu_add.png"));
        // Only this one hook is placed, not the whole module.
        new ThemeResourceHook().initHook(StartXposedModule.startupParam(), PreferenceLoader.getDefaultPreferences(), null);

        Resources res = RuntimeEnvironment.getApplication().getResources();
        // A density of 0 asks for the resources' current density. The theme is null.
        Drawable drawable = (Drawable) XposedBridge.invoke(Resources.class.getMethod("getDrawableForDensity",
                int.class, int.class, Resources.Theme.class), res, android.R.drawable.ic_menu_add, 0, null);
        // The image is 7 wide and 5 high, so a width of 7 also shows that width and height were
        // not swapped.
        assertEquals(7, drawable.getIntrinsicWidth());
    }
}
