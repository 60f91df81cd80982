/*
 * Exercises the update path against the loopback content server. MainActivity's start fetches the
 * update config and posts notification 1024, whose intent opens AboutActivity. The about page then
 * shows the served summary and, once its button is enabled, downloads update/flyme-tools.apk and
 * starts a package-install intent on the downloaded file. The second test renames that APK aside
 * and expects a toast and a button that can be clicked again. UpdateChecker's static urlMap and
 * notifiedVersion are reset by reflection first, so the notification is posted as on a fresh
 * start.
 */
package com.nortetia.xzgzs.tools;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.nortetia.remote.tools.policy.UpdateChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import static com.nortetia.xzgzs.tools.LoopbackApplication.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The served config (content/flymetools-update) names version 2; the app is version 1. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /** The start downloads the config once and notifies; the about page downloads the APK and offers its install. */
    @Test
    public void offersTheNewerVersionAndInstallsIt() throws Exception {
        // The config and the notified version are kept per process: start as a fresh process.
        for (String name : new String[]{"urlMap", "notifiedVersion"}) {
            Field field = UpdateChecker.class.getDeclaredField(name);
            field.setAccessible(true);
            // urlMap is cleared in place, and notifiedVersion is set to 0.
            if (name.equals("urlMap")) ((Map<?, ?>) field.get(null)).clear(); else field.setInt(null, 0);
        }
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls with await, which idles the main looper between checks, until notification 1024
        // exists.
        await(() -> shadowOf(notifications).getNotification(1024) != null);
        // Unwraps the notification's PendingIntent to the Intent it was built from, to check that
        // it targets the about page.
        Intent notified = shadowOf(shadowOf(notifications).getNotification(1024).contentIntent).getSavedIntent();
        assertEquals(AboutActivity.class.getName(), notified.getComponent().getClassName());

        Activity about = LoopbackApplication.openEntry("关于");
        assertEquals("Summary from the server", ((TextView) about.findViewById(R.id.about_summary)).getText().toString());
        Button update = (Button) about.findViewById(R.id.btn_upgrade);
        await(() -> update.isEnabled() && update.getText().toString().equals("安装"));
        update.performClick();
        // The install intent is started only after the download, so the test waits for it before
        // taking it.
        await(() -> shadowOf(about).peekNextStartedActivity() != null);
        Intent install = shadowOf(about).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer must get exactly the served bytes, read back from the server's own copy in
        // the content folder.
        assertArrayEquals(Files.readAllBytes(new File(LoopbackApplication.folder, "update/flyme-tools.apk").toPath()),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void aFailedDownloadLetsTheButtonTryAgain() throws Exception {
        File apk = new File(LoopbackApplication.folder, "update/flyme-tools.apk");
        File aside = new File(apk.getPath() + ".aside");
        // With the APK renamed, the server lacks it and the download fails. The content folder is
        // shared by every test in the process, so finally puts the file back.
        assertTrue(apk.renameTo(aside));
        try {
            Activity about = LoopbackApplication.openEntry("关于");
            Button update = (Button) about.findViewById(R.id.btn_upgrade);
            await(() -> update.getText().toString().equals("安装"));
            update.performClick();
            await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
            // After the failure the button is enabled and labelled 安装 again, so a second click
            // retries the download.
            assertTrue(update.isEnabled());
            assertEquals("安装", update.getText().toString());
        } finally {
            aside.renameTo(apk);
        }
    }
}
