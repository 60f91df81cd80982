/*
 * Keeps a user-edited list of folders in the default shared preferences, as a string set stored
 * under the key given by the launching intent's action. On creation it loads the saved entries, or
 * seeds two default directories when nothing has been stored yet. It marks the first entry as
 * selected and binds the list; a tap moves the selection and a long press opens a rename dialog.
 * The menu adds a folder through an external picker, whose result arrives in onActivityResult, or
 * deletes or opens the selected folder. Every change rewrites the whole stored set through
 * saveFolders.
 */
package com.nortetia.xzgzs.tools.base;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.nortetia.flyme.common.adapter.BaseListAdapter;
import com.nortetia.flyme.common.adapter.ViewHolder;
import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.common.utils.StringUtils;
import com.nortetia.xzgzs.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FolderListActivity extends BaseActivity {

    private SharedPreferences prefs;
    /**
     * Taken from the intent action, so each action that launches this screen keeps its own folder
     * list.
     */
    private String             prefKey;

    private List<FolderItem>  folders        = new ArrayList<>();
    /**
     * Target of the delete and open menu actions; it tracks whichever item carries the selected
     * flag.
     */
    private FolderItem        selectedFolder;
    private BaseListAdapter<FolderItem> folderAdapter;

    /**
     * Rebuilds the stored set from the in-memory list on every change. Entries with the same name
     * and path collapse into one. The HashSet keeps no order, so after a reload the first item,
     * which gets preselected, may differ from the list's first item.
     */
    private void saveFolders() {
        HashSet<String> items = new HashSet<>();
        for (FolderItem folderItem : folders) {
            items.add(folderItem.toString());
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(prefKey, items);
        editor.apply();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the startActivityForResult call in the add menu action.
        if (data != null && resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    String path = data.getData().getPath();
                    if (path != null) {
                        File folder = new File(path);
                        FolderItem folderItem = new FolderItem();
                        // The path is kept in display form and turned back into a storage path
                        // only when opening it. The name defaults to the last path segment.
                        folderItem.path = FileUtils.toDisplayPath(path);
                        folderItem.name = folder.getName();
                        folders.add(folderItem);

                        folderAdapter.setItems(folders);
                        folderAdapter.notifyDataSetChanged();

                        saveFolders();
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title comes from the intent's data string; it is read here and applied once the base
        // onCreate has run.
        String title = getIntent().getDataString();
        super.onCreate(savedInstanceState);

        setTitle(title);

        prefs = FileUtils.getDefaultPrefs(this);
        prefKey = getIntent().getAction();

        setContentView(R.layout.activity_folder_list);

        ListView listView = (ListView) findViewById(android.R.id.list);

        // A null default tells "never saved" apart from a saved empty set. After the user deletes
        // every folder, the empty set is stored, and the two defaults do not come back.
        Set<String> items = prefs.getStringSet(prefKey, null);
        if (items == null) {
            items = new HashSet<>();
            items.add(ConstUtils.ToolsWallPaperDir);
            items.add(ConstUtils.CustomizeWallPaperDir);

            FolderItem folderItem = FolderItem.fromString(ConstUtils.ToolsWallPaperDir);
            folders.add(folderItem);
            folderItem = FolderItem.fromString(ConstUtils.CustomizeWallPaperDir);
            folders.add(folderItem);

            saveFolders();
        } else {
            // Stored entries that fromString rejects are skipped.
            for (String item : items) {
                FolderItem folderItem = FolderItem.fromString(item);
                if (folderItem != null) {
                    folders.add(folderItem);
                }
            }
        }

        // Preselecting the first folder gives delete and open a target without a tap.
        if (folders.size() > 0) {
            selectedFolder = folders.get(0);
            selectedFolder.selected = true;
        }

        folderAdapter = new BaseListAdapter<FolderItem>(this, folders, R.layout.list_item_folder) {

            @Override
            public void bindItem(ViewHolder viewHolder, FolderItem folder) {
                viewHolder.setText(R.id.title, folder.name);
                viewHolder.setText(R.id.subtitle, folder.path);

                // INVISIBLE rather than GONE keeps the row layout the same whether or not the item
                // is selected.
                viewHolder.setVisibility(R.id.selected, folder.selected ? View.VISIBLE : View.INVISIBLE);
            }
        };

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears the flag on every other row so only the tapped one stays selected.
                for (int i=0; i<folderAdapter.getCount(); i++) {
                    FolderItem item = folderAdapter.getItem(i);
                    item.selected = (i == position);
                    if (i == position) {
                        selectedFolder = folderAdapter.getItem(i);
                    }
                }
                folderAdapter.notifyDataSetChanged();
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final EditText editText = new EditText(FolderListActivity.this);
                final FolderItem folder = folderAdapter.getItem(position);
                editText.setText(folder.name);
                new AlertDialog.Builder(FolderListActivity.this)
                        .setTitle(R.string.title_folder_rename)
                        .setView(editText)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A blank name falls back to the last segment of the stored path:
                                // "/sdcard/Pictures" gives "Pictures".
                                folder.name = editText.getText().toString();
                                if (StringUtils.isEmpty(folder.name)) {
                                    File folderFile = new File(folder.path);
                                    folder.name = folderFile.getName();
                                }
                                folderAdapter.setItems(folders);
                                folderAdapter.notifyDataSetChanged();

                                saveFolders();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                // Returning false marks the long press as not consumed.
                return false;
            }
        });

        listView.setAdapter(folderAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_folder_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add: {
                // Asks a directory picker, started under this action, to choose a folder starting
                // at the external storage root. Request code 1 routes the answer to
                // onActivityResult. If no activity handles the intent, the exception is logged and
                // nothing is added.
                Intent intent = new Intent();
                intent.setAction("com.meizu.action.SAVE_FILE");
                intent.addCategory(Intent.CATEGORY_DEFAULT);

                intent.putExtra(Intent.EXTRA_TITLE, "选择目录"); // titlebar
                intent.putExtra("init_directory", Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator); // initDir

                try {
                    startActivityForResult(intent, 1);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            break;
            case R.id.delete:
                if (selectedFolder != null) {
                    // Removes the item by reference, since FolderItem does not override equals.
                    // The first remaining folder then becomes the selection.
                    folders.remove(selectedFolder);

                    folderAdapter.setItems(folders);
                    folderAdapter.notifyDataSetChanged();

                    if (folders.size() > 0) {
                        selectedFolder = folders.get(0);
                        selectedFolder.selected = true;
                    } else {
                        selectedFolder = null;
                    }
                    saveFolders();
                }
                break;
            case R.id.open:
                if (selectedFolder != null) {
                    // The display path is converted back to a storage path before it is handed to
                    // the file manager.
                    FileUtils.openInFileManager(this, FileUtils.restoreStoragePath(selectedFolder.path));
                }
                break;
        }
        return true;
    }

    /**
     * One folder entry, persisted as "name;path"; the selected flag is not stored.
     */
    static class FolderItem {
        public String path;
        public String name;
        public boolean selected;

        public static FolderItem fromString(String item) {
            // Only the last ';' separates, so a name may contain ';': "Wall;papers;/sdcard/x" gives
            // the name "Wall;papers". An entry without ';' is rejected.
            String[] parts = item.split(";(?=[^;]*$)");
            FolderItem folderItem = null;
            if (parts.length == 2) {
                folderItem = new FolderItem();
                folderItem.name = parts[0];
                folderItem.path = parts[1];
            }
            return folderItem;
        }

        @Override
        public String toString() {
            // Round-trips through fromString as long as the path contains no ';'.
            return name +";" + path;
        }
    }
}
