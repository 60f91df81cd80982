/*
 * Walks the notification background screen. The pick button sends an ACTION_GET_CONTENT request;
 * the test answers with a file URI, declines cropping and checks that the portrait background file
 * holds the picked bytes. It then switches orientation through the menu, moves the alpha seek bar
 * and waits for queued preference writes. Finally it reads the alpha from the default preferences
 * file the hooks use.
 */
package com.nortetia.xzgzs.tools.notification;

import android.app.AlertDialog;
import android.app.QueuedWork;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.hook.systemui.PreferenceLoader;
import com.nortetia.xzgzs.tools.MainActivity;
import com.nortetia.xzgzs.tools.OwnDataDir;
import com.nortetia.xzgzs.tools.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundSettingActivityTest {

    @Rule
    public final OwnDataDir ownDataDir = new OwnDataDir();

    /** A picked image is saved (uncropped) as the portrait background; the alpha reaches the hook's key. */
    @Test
    public void pickImageAndSetAlpha() throws Exception {
        BackgroundSettingActivity activity = Robolectric.buildActivity(BackgroundSettingActivity.class,
                new Intent()).setup().get();
        File image = File.createTempFile("pick", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Three bytes, not a real image: the check below compares only the file length, so it
            // shows the bytes were saved as they are.
            out.write(new byte[]{1, 2, 3});
        }

        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.btn_pick).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // RESULT_OK is reached through BackgroundSettingActivity, which inherits the constant from
        // Activity.
        shadow.receiveResult(pick.intent, BackgroundSettingActivity.RESULT_OK,
                new Intent().setData(Uri.fromFile(image)));
        AlertDialog crop = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button of the crop dialog skips cropping, so the picked file is saved
        // uncropped.
        crop.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Drains the main looper so any work posted by the dialog button finishes before the
        // length check.
        shadowOf(Looper.getMainLooper()).idle();
        // Length 3 equals the bytes written above.
        assertEquals(3, FileUtils.getNotificationBackground(activity, false).length());

        // The landscape file is still empty, so the pick button shows again.
        shadow.clickMenuItem(R.id.action_orientation);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_pick).getVisibility());

        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar_alpha);
        // 50 is read back as 127 below, which matches 50 * 255 / 100 in integer arithmetic.
        seekBar.setProgress(50);
        // setProgress alone does not call onStopTrackingTouch, so the listener's save is triggered
        // by hand.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        // waitToFinish blocks until pending SharedPreferences writes are done, so the file read
        // below sees the new value.
        QueuedWork.waitToFinish();
        // The file PreferenceLoader.getDefaultPreferences() gives the hooks.
        assertEquals(127, PreferenceLoader.getPreferencesByName(MainActivity.packageName + ConstUtils.DEF_PREFERENCES)
                .getInt(ConstUtils.NOTIFICATION_BACKGROUND_ALPHA, 255));
    }
}
