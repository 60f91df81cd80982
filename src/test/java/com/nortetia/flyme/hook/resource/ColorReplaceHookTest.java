/*
 * Checks colour replacement for a chosen package. app_color_list switches on android, and
 * android_color_replace maps the colour resource black to #FF112233. The test reads
 * android.R.color.black from the resources the module's resource hook received. The file writing
 * and resource set-up come from StringReplaceHookTest.
 */
package com.nortetia.flyme.hook.resource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.robv.android.xposed.XposedBridge;

import static com.nortetia.flyme.hook.resource.StringReplaceHookTest.initResources;
import static com.nortetia.flyme.hook.resource.StringReplaceHookTest.writeNamedPrefs;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ColorReplaceHookTest {

    @Before
    public void clearHooks() {
        XposedBridge.hooks.clear();
        XposedBridge.logs.clear();
    }

    /** An app switched on in app_color_list shows the colour saved for its colour resource. */
    @Test
    public void chosenAppGetsReplacedColor() throws Throwable {
        writeNamedPrefs("app_color_list", "<int name=\"android\" value=\"1\" />\n");
        // The file name is the package followed by _color_replace, and each entry's name is the
        // colour resource's name.
        writeNamedPrefs("android_color_replace", "<string name=\"black\">#FF112233</string>\n");
        // The int 0xFF112233 is the parsed form of the stored string.
        assertEquals(0xFF112233, initResources("android").getColor(android.R.color.black));
    }
}
