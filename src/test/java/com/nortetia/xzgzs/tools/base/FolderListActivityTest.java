/*
 * Tests the folder list for automatic wallpapers. Folders are stored as one string set of
 * "name;path" entries under ConstUtils.AUTO_WALLPAPER_FOLDER in the default prefs. A folder is
 * added from a picker result and renamed through a long-press dialog. rename fills that dialog,
 * confirms it and idles the looper, so any posted work has run before the set is read again.
 */
package com.nortetia.xzgzs.tools.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.xzgzs.tools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FolderListActivityTest {

    private FolderListActivity open() {
        // As MainActivity's entry starts it: the preference key as action, the title as data.
        Intent intent = new Intent(ConstUtils.AUTO_WALLPAPER_FOLDER, Uri.parse("壁纸文件夹"));
        return Robolectric.buildActivity(FolderListActivity.class, intent).setup().get();
    }

    private Set<String> stored(FolderListActivity activity) {
        // Returns null if the set was never written.
        return FileUtils.getDefaultPrefs(activity).getStringSet(ConstUtils.AUTO_WALLPAPER_FOLDER, null);
    }

    private void rename(FolderListActivity activity, int position, String name) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // The listener is called directly with a null view; only the position chooses the row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The picked folder is added to the stored set, and a long press renames it. */
    @Test
    public void addAndRenameFolder() {
        FolderListActivity activity = open();
        // Before any change, the set holds two entries.
        assertEquals(2, stored(activity).size());

        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.add);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        // The add item starts a picker for a result, using this save-file action.
        assertEquals("com.meizu.action.SAVE_FILE", picker.intent.getAction());
        // With the "walls" folder returned as a file Uri, the set gains "walls;" plus the display
        // form of the path: the name is the folder's last path part.
        shadow.receiveResult(picker.intent, FolderListActivity.RESULT_OK,
                new Intent().setData(Uri.fromFile(FileUtils.getExternalAppDir("walls", false))));
        String path = FileUtils.toDisplayPath(FileUtils.getExternalAppDir("walls", false).getPath());
        assertTrue(stored(activity).contains("walls;" + path));

        // The added folder is the third row, position 2, after the two starting entries.
        rename(activity, 2, "Mine");
        assertTrue(stored(activity).contains("Mine;" + path));
    }

    /** An empty name is not stored: the folder takes the name of its path's last part. */
    @Test
    public void emptyNameIsRefused() {
        FolderListActivity activity = open();
        // Renaming the first row to an empty string is the refused case.
        rename(activity, 0, "");
        Set<String> set = stored(activity);
        assertEquals(2, set.size());
        // The set still holds two entries. One of them is ToolsWallPaperDir with its preset name
        // text replaced by "Wallpapers", the last part of its path.
        assertTrue(set.contains(ConstUtils.ToolsWallPaperDir.replace("默认壁纸", "Wallpapers")));
    }
}
