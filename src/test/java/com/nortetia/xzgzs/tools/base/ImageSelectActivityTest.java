package com.nortetia.xzgzs.tools.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.widget.GridView;

import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.xzgzs.tools.Pages;
import com.nortetia.xzgzs.tools.R;
import com.nortetia.xzgzs.tools.controls.IconPreference;
import com.nortetia.xzgzs.tools.notification.NotificationSettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageSelectActivityTest {

    /** An IconPreference on a page opens the picker on its folder; tapping an image stores its name. */
    @Test
    public void pickImageFromFolder() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File folder = FileUtils.getExternalAppDir("ticker", false);
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "blue.png"))) {
            out.write(new byte[]{1, 2, 3});
        }

        PreferenceFragment fragment = Pages.open(NotificationSettingsFragment.class);
        Activity main = fragment.getActivity();
        String key = main.getString(R.string.pref_ticker_enabled_key);
        ((IconPreference) fragment.findPreference(key)).performClick(fragment.getPreferenceScreen());

        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageSelectActivity.class.getName(), pick.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(ImageSelectActivity.class, pick).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) picker.findViewById(android.R.id.list);
        assertEquals(1, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).findViewById(android.R.id.icon).performClick();

        assertEquals("blue", FileUtils.getDefaultPrefs(picker).getString(key, null));
    }
}
