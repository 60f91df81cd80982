/*
 * Robolectric test that the brightness hooks restyle SystemUI's BrightnessDialog when its onCreate
 * runs. It uses the start and call helpers from StatusBarHooks and looks up views by name through
 * SystemUIContext.id.
 */
package com.nortetia.flyme.hook.brightness;

import android.view.View;
import android.widget.ImageView;

import com.android.systemui.SystemUIContext;
import com.android.systemui.settings.BrightnessDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.nortetia.flyme.hook.statusbar.StatusBarHooks.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class BrightnessDialogHookTest {

    /** The dialog's icons turn opaque on the volume dialog's background, 80 dp lower. */
    @Test
    public void dialogIsRestyled() throws Throwable {
        // Starts the hooks with no preference entries at all.
        start("");
        BrightnessDialog dialog = Robolectric.buildActivity(BrightnessDialog.class).get();
        // The activity is built but not created, so only this hooked onCreate runs.
        call(dialog, "onCreate", (Object) null);
        ImageView increase = dialog.findViewById(SystemUIContext.id("brightness_increase"));
        assertEquals(1f, increase.getAlpha(), 0);
        assertEquals(1f, dialog.findViewById(SystemUIContext.id("brightness_reduce")).getAlpha(), 0);
        View panel = (View) increase.getParent();
        assertNotNull(panel.getBackground());
        // The downward shift shows as top padding on the panel's parent, read in pixels.
        assertEquals(90, ((View) panel.getParent()).getPaddingTop());
    }
}
