/*
 * Tests the resource restore list with two installed apps, each given a saved a.png in its
 * external app folder and none in its context folder. The list is opened from its main-menu entry,
 * the second app's switch is toggled twice, and the action button is pressed. The file must then
 * appear in the first app's context folder only, and the done toast must be the latest toast.
 */
package com.nortetia.xzgzs.tools.framework;

import android.os.Looper;
import android.widget.Switch;

import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.xzgzs.tools.R;
import com.nortetia.xzgzs.tools.app.TabAppListActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.nortetia.xzgzs.tools.app.TabAppListActivityTest.entry;
import static com.nortetia.xzgzs.tools.app.TabAppListActivityTest.install;
import static com.nortetia.xzgzs.tools.app.TabAppListActivityTest.open;
import static com.nortetia.xzgzs.tools.app.TabAppListActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReplaceSelectActivityTest {

    @Rule
    public final ExternalResource screens = TabAppListActivityTest.screens();

    /** The action button copies back the saved resources of the apps switched on, by default too, and only theirs. */
    @Test
    public void restoresTheAppsSwitchedOn() throws Exception {
        String[] pkgs = {"com.example.user", "com.example.sys"};
        for (String pkg : pkgs) {
            // Only com.example.sys gets true as the second argument.
            install(pkg, pkg.endsWith("sys"));
            // Removing any a.png already in the context folder means the later exists() check sees
            // only what the restore copied.
            new File(FileUtils.getContextDirPrefixed(null, pkg, false), "a.png").delete();
            File saved = FileUtils.getExternalAppDir(pkg, false);
            saved.mkdirs();
            // An empty file is enough, because only the file's presence after the restore is
            // checked.
            new File(saved, "a.png").createNewFile();
        }
        ReplaceSelectActivity list = open(entry("资源还原"), "app_resources_list");
        row(list, 0, pkgs[0]);
        Switch sys = (Switch) row(list, 1, pkgs[1]).findViewById(R.id.switchWidget);
        // Two toggles return the switch to its starting state, so the app's default switch state
        // decides whether it is restored.
        sys.toggle();
        sys.toggle();
        list.findViewById(R.id.action_button).performClick();
        // Drains the main looper so work posted by the button runs before the files and the toast
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(FileUtils.getContextDirPrefixed(null, pkgs[0], false), "a.png").exists());
        // The second app, whose switch ended where it began, gets no a.png, while the first app,
        // never touched, does.
        assertFalse(new File(FileUtils.getContextDirPrefixed(null, pkgs[1], false), "a.png").exists());
        assertEquals(list.getString(R.string.restore_resources_done), ShadowToast.getTextOfLatestToast());
    }
}
