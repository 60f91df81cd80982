/*
 * Checks the notification-icon list. Icon modes chosen for a user app and a system app are stored
 * as ints in app_hide_notification_icon. The row's action view is then clicked, and the started
 * pick activity is answered with a PNG's file Uri. After that, the file from
 * FileUtils.getNotificationIcon must exist, and a long press must delete it.
 */
package com.nortetia.xzgzs.tools.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.xzgzs.tools.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static com.nortetia.xzgzs.tools.app.TabAppListActivityTest.choose;
import static com.nortetia.xzgzs.tools.app.TabAppListActivityTest.entry;
import static com.nortetia.xzgzs.tools.app.TabAppListActivityTest.hookReads;
import static com.nortetia.xzgzs.tools.app.TabAppListActivityTest.install;
import static com.nortetia.xzgzs.tools.app.TabAppListActivityTest.open;
import static com.nortetia.xzgzs.tools.app.TabAppListActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppIconDropActivityTest {

    @Rule
    public final ExternalResource screens = TabAppListActivityTest.screens();

    /**
     * The chosen icon modes go where the status-bar hook reads them; a picked PNG becomes the app's
     * notification icon, and a long press removes it.
     */
    @Test
    public void modesAndIconFileReachTheHooks() throws Exception {
        install("com.example.user", false);
        install("com.example.sys", true);
        AppIconDropActivity list = open(entry("通知图标"), "app_hide_notification_icon");
        View user = row(list, 0, "com.example.user");
        choose(2);
        // Mode 2 shows label index 3, not 2, so the stored mode and the label index differ by one
        // here.
        assertEquals(list.getResources().getStringArray(R.array.ntf_labels)[3],
                ((TextView) user.findViewById(R.id.list_summary)).getText().toString());
        row(list, 1, "com.example.sys");
        choose(0);
        // The fallback is -1, so a stored 0 for the system app is told apart from a missing value.
        assertEquals(2, hookReads("app_hide_notification_icon").getInt("com.example.user", -1));
        assertEquals(0, hookReads("app_hide_notification_icon").getInt("com.example.sys", -1));

        File png = new File(list.getCacheDir(), "pick.png");
        // A 4x4 ARGB bitmap, written as PNG into the cache folder, serves as the picked image.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
        View icon = user.findViewById(R.id.actions);
        icon.performClick();
        Intent pick = shadowOf(list).getNextStartedActivity();
        // The pick intent is answered with RESULT_OK and the PNG's file Uri as its data.
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        File file = FileUtils.getNotificationIcon("com.example.user");
        assertTrue(file.exists());
        icon.performLongClick();
        assertFalse(file.exists());
    }
}
