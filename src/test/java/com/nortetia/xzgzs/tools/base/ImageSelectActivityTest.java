/*
 * Tests the image picker opened from the ticker row of the notification page. The first test
 * follows the started intent into ImageSelectActivity and waits until the served index lists two
 * items, then taps both. It checks that the item keyed "star" is saved under the external ticker
 * folder with the same bytes as the served file. It also checks that the other item stays
 * undownloaded, with its download icon showing. Background tasks run on the calling thread, and
 * await waits for the states that loading and downloads set.
 */
package com.nortetia.xzgzs.tools.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.xzgzs.tools.LoopbackApplication;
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
import java.nio.file.Files;

import static com.nortetia.xzgzs.tools.LoopbackApplication.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageSelectActivityTest {

    /** The ticker row's picker lists its served index: a tap downloads an item; one the server lacks fails and stays to download. */
    @Test
    public void listsAndDownloadsServedImages() throws Exception {
        // Storage is reported as mounted because the download is written under the external app
        // folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Async tasks run inline on the calling thread instead of on a pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PreferenceFragment fragment = Pages.open(NotificationSettingsFragment.class);
        Activity main = fragment.getActivity();
        String key = main.getString(R.string.pref_ticker_enabled_key);
        ((IconPreference) fragment.findPreference(key)).performClick(fragment.getPreferenceScreen());

        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageSelectActivity.class.getName(), pick.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(ImageSelectActivity.class, pick).setup().get();
        GridView grid = (GridView) picker.findViewById(android.R.id.list);
        await(() -> grid.getAdapter().getCount() == 2);
        ListAdapter tiles = grid.getAdapter();
        // The two items may come in either order, so the served one is found by its key: index 0
        // if the first item is "star", else 1. The other item is at 1 - star.
        int star = "star".equals(((BaseSelectActivity.ListItem) tiles.getItem(0)).key) ? 0 : 1;
        BaseSelectActivity.ListItem served = (BaseSelectActivity.ListItem) tiles.getItem(star);
        BaseSelectActivity.ListItem missing = (BaseSelectActivity.ListItem) tiles.getItem(1 - star);
        // Each tap goes to the icon of a tile built fresh from the adapter.
        tiles.getView(star, null, grid).findViewById(android.R.id.icon).performClick();
        tiles.getView(1 - star, null, grid).findViewById(android.R.id.icon).performClick();
        File file = new File(FileUtils.getExternalAppDir("ticker", false), "star.png");
        // Finished once the served item's file is ticker/star.png and the missing item's state is
        // UnDownload again after its failed download.
        await(() -> file.equals(served.file) && missing.state == BaseSelectActivity.DownloadState.UnDownload);

        // The saved file must match, byte for byte, the served copy at update/ticker/star.png
        // under LoopbackApplication.folder.
        assertArrayEquals(Files.readAllBytes(new File(LoopbackApplication.folder, "update/ticker/star.png").toPath()),
                Files.readAllBytes(file.toPath()));
        // The missing item's tile, rebuilt after the failure, shows the download icon again and
        // hides the progress view.
        View row = tiles.getView(1 - star, null, grid);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_download).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.progress).getVisibility());
    }

    /** Opened without a folder name, the picker still finishes loading: its list is empty. */
    @Test
    public void pickerWithoutFolderLoadsEmpty() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Built with no intent extras at all, so there is no folder name.
        Activity picker = Robolectric.buildActivity(ImageSelectActivity.class).setup().get();
        // The loading layout is hidden and the adapter is empty, so a missing folder still ends
        // the loading state.
        assertEquals(View.GONE, picker.findViewById(R.id.loading_layout).getVisibility());
        assertEquals(0, ((GridView) picker.findViewById(android.R.id.list)).getAdapter().getCount());
    }
}
