/*
 * Checks the label colour that AutoColorUtil.getCurrentColor returns under the module's hooks.
 * With the label setting at -1 it returns the custom colour. It also returns a colour changed
 * after the util was created, and it returns the passed-in colour once mHasNotification is true.
 */
package com.nortetia.flyme.hook.notification;

import android.graphics.Color;

import com.meizu.keyguard.auto_color.AutoColorUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.robv.android.xposed.XposedHelpers;

import static com.nortetia.flyme.common.utils.ConstUtils.*;
import static com.nortetia.flyme.hook.statusbar.StatusBarHooks.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class KeyguardLabelColorHookTest {

    /** Without notifications the labels take the custom colour, then a colour changed live; with one, the stock colour. */
    @Test
    public void labelsTakeTheChosenColour() throws Throwable {
        start(str(KEYGUARD_LABEL_COLOR, "-1") + str(KEYGUARD_LABEL_CUSTOM_COLOR, "#FF00FF00"));
        // The util is created through the helper's "new" with the SystemUI context, so hooks
        // placed on its constructor run.
        AutoColorUtil util = (AutoColorUtil) call(AutoColorUtil.class, "new", systemUi());
        // The last argument, 7, is the stock colour. It is chosen to differ from every custom
        // colour, so the last assertion can see that it was passed through.
        assertEquals(Color.GREEN, call(util, "getCurrentColor", false, 7));

        // The setting changes after the util exists, so the red result shows that the colour is
        // taken at call time.
        change(KEYGUARD_LABEL_COLOR, "#FFFF0000");
        assertEquals(Color.RED, call(util, "getCurrentColor", false, 7));
        XposedHelpers.setBooleanField(util, "mHasNotification", true);
        assertEquals(7, call(util, "getCurrentColor", false, 7));
    }
}
