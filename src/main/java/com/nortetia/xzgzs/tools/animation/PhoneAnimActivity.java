/*
 * Lists the animation zips in an external app folder named by the intent action and installs the
 * chosen one over the boot or shutdown zip in /system/media through a root shell. It can also
 * replace the animation executable with a bundled asset. onCreate builds the list once, and the
 * item click handler keeps a single selection in selectedItem. The overflow action opens a popup
 * whose entries go through onMenuAction to backup, restore, apply, preview or opening the folder.
 * ApplyAnimTask runs the install off the main thread and reports with progress codes 0, 100 and
 * 1000.
 */
package com.nortetia.xzgzs.tools.animation;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nortetia.flyme.common.adapter.BaseListAdapter;
import com.nortetia.flyme.common.adapter.ViewHolder;
import com.nortetia.flyme.common.contacts.FileFilters;
import com.nortetia.flyme.common.utils.AbiUtils;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.common.utils.RootShell;
import com.nortetia.flyme.common.utils.StringUtils;
import com.nortetia.flyme.widget.PopupMenu;
import com.nortetia.xzgzs.tools.R;
import com.nortetia.xzgzs.tools.base.BaseActivity;
import com.nortetia.remote.tools.policy.ThemeZipProcessor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PhoneAnimActivity extends BaseActivity implements PopupMenu.ItemSelectListener{

    public static String BOOT_ANIM_PATH = "/system/bin/bootanimation";
    public static String SHUTDOWN_ANIM_PATH = "/system/bin/shutdownanimation";
    /**
     * Filled once in onCreate from the zips present at that moment; zips added later are not
     * listed until the activity is created again.
     */
    private List<AnimItem> items;
    private AnimItem selectedItem;
    private File animDir;
    private BaseListAdapter<AnimItem> adapter;
    private boolean isShutdown;
    private boolean isMtk;
    private View progressView;
    private String assetName;
    private File animFile;
    private Handler handler;

    public PhoneAnimActivity() {
        // The list exists before onCreate so it can be filled there and then wrapped by the
        // adapter.
        items = new ArrayList<AnimItem>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        setContentView(R.layout.select_anim_subactivity);
        // The intent data string becomes the title only when it is non-empty.
        String title = getIntent().getDataString();
        if (StringUtils.isNotEmpty(title)) {
            setTitle(title);
        }
        // The action string names the folder and must be non-null, since contains is called on it
        // below.
        String folderName = getIntent().getAction();
        animDir = FileUtils.getExternalAppDir(folderName, false);
        if (!animDir.exists()) {
            animDir.mkdirs();
        }
        File f = new File(SHUTDOWN_ANIM_PATH);
        // The device counts as MTK-style when /system/bin/shutdownanimation is missing.
        isMtk = !f.exists();
        // If the reported ABI is armeabi-v7a on a non-MTK device, this yields
        // armeabi-v7a_samsung.png. Unlike AnimSelectActivity, the name has no API-level suffix.
        assetName = AbiUtils.getCpuAbi() + "_" + (isMtk ? "mtk" : "samsung") + ".png";
        progressView = findViewById(R.id.progressBar);
        ((TextView) findViewById(R.id.menu_3_text)).setText(R.string.apply);
        isShutdown = folderName.contains("shut");
        // The target is /system/media/shutanimation.zip or bootanimation.zip; backup, restore and
        // install all use this file.
        animFile = new File("/system/media/" + (isShutdown ?  "shutanimation" : "bootanimation") + ".zip");
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // Each zip becomes a row named without its extension and dated by last modification, so
        // rain.zip shows as "rain" with a yyyy-MM-dd HH:mm:ss date. If listing fails, listFiles
        // returns null and the list stays empty.
        File[] animFiles = animDir.listFiles(new FileFilters.ExtensionFilter(".zip"));
        if (animFiles != null && animFiles.length > 0) {
            for (File file : animFiles) {
                AnimItem item = new AnimItem();
                item.name = FileUtils.stripExtension(file.getName());
                item.date = format.format(new Date(file.lastModified()));
                item.iconRes = R.drawable.ic_anim_file;
                item.file = file;
                items.add(item);
            }
        }
        ListView listView = (ListView) findViewById(android.R.id.list);
        adapter = new BaseListAdapter<AnimItem>(this, items, R.layout.simple_list_item_1) {
            @Override
            public void bindItem(ViewHolder holder, AnimItem item) {
                holder.setText(R.id.head, item.name);
                holder.setText(R.id.content, item.date);
                holder.setVisibility(R.id.selected_mark, item.selected ? View.VISIBLE : View.INVISIBLE);
                holder.setVisibility(R.id.item_icon, View.VISIBLE);
                holder.setImageResource(R.id.item_icon, item.iconRes);
            }
        };
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single choice: every flag is reset, only the clicked row is set, and
                // selectedItem follows it for the apply action.
                for (int i = 0; i < adapter.getCount(); i++) {
                    ((AnimItem) adapter.getItem(i)).selected = i == position;
                    if (i == position) {
                        selectedItem = (AnimItem) adapter.getItem(i);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The overflow entry has order 2 and is always shown as an action. Selecting it opens the
        // popup built in onOptionsItemSelected.
        MenuItem item = menu.add(Menu.NONE, R.id.menu_more, 2, "more");
        item.setIcon(R.drawable.ic_menu_more);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_more:
                PopupMenu popupMenu = new PopupMenu(this);
                ArrayList<PopupMenu.MenuEntry> menuEntries = new ArrayList<PopupMenu.MenuEntry>();
                File f = new File(FileUtils.getExternalAppDir("backup", false), animFile.getName() + ".bak");
                // Action 1 (backup) is offered only while no zip backup exists, so the menu cannot
                // overwrite an existing one. Actions 2 to 5 are always listed.
                if (!f.exists()) {
                    menuEntries.add(new PopupMenu.MenuEntry(R.string.backup_current, 1));
                }
                menuEntries.add(new PopupMenu.MenuEntry(R.string.restore_default, 2));
                menuEntries.add(new PopupMenu.MenuEntry(R.string.replace_anim, 3));
                menuEntries.add(new PopupMenu.MenuEntry(R.string.preview, 4));
                menuEntries.add(new PopupMenu.MenuEntry(R.string.open_in_file_manager, 5));
                popupMenu.setMenuEntries(menuEntries, this);
                popupMenu.show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMenuAction(PopupMenu menu, int action) {
        switch (action) {
            case 1:
                // These are plain file copies into the external backup folder. If copying the
                // executable throws, the zip copy is skipped.
                File src1 = new File(BOOT_ANIM_PATH);
                try {
                    FileUtils.copyFile(src1, new File(FileUtils.getExternalAppDir("backup", false), "bootanimation.app.bak"));
                    FileUtils.copyFile(animFile, new File(FileUtils.getExternalAppDir("backup", false), animFile.getName() + ".bak"));
                    Toast.makeText(this, R.string.backup_current_success, Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, R.string.backup_current_failure, Toast.LENGTH_LONG).show();
                }
                break;
            case 2:
                File src0 = new File(FileUtils.getExternalAppDir("backup", false), "bootanimation.app.bak");
                File src2 = new File(FileUtils.getExternalAppDir("backup", false), animFile.getName() + ".bak");
                // Existence is not checked here. A missing zip backup makes applyAnimation fail
                // with its missing-file message. A missing executable backup means only the zip is
                // installed, because bkp is non-null but fails its exists check.
                new ApplyAnimTask().execute(src2, src0);
                break;
            case 3:
                if (selectedItem != null) {
                    // With no params, src comes from selectedItem, the executable comes from the
                    // bundled asset, and the zip descriptor is rewritten first.
                    new ApplyAnimTask().execute();
                } else {
                    Toast.makeText(this, R.string.error_select_boot_anim, Toast.LENGTH_LONG).show();
                }
                break;
            case 4:
                playPreview();
                break;
            case 5:
                FileUtils.openInFileManager(this, animDir.getAbsolutePath());
                break;
        }
    }

    /**
     * Starts the animation through the root shell and kills the process by name 10 seconds later.
     */
    private void playPreview() {
        final String path;
        final String command;
        PreviewTask task = new PreviewTask();
        if (!isMtk) {
            // Non-MTK devices run the dedicated binary by full path. MTK-style devices run the
            // boot binary with a " shut" argument for shutdown. The same string is passed to
            // killProcessByName.
            path = "/system/bin/" + (isShutdown ? "shutdownanimation" : "bootanimation");
            command = path;
        } else {
            path = "/system/bin/bootanimation" + (isShutdown ? " shut" : "");
            command = path;
        }
        task.execute(command);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RootShell.killProcessByName(path);
            }
        }, 10 * 1000);
    }

    // Wraps a path in single quotes so the root shell treats it as one argument
    private static String quote(String path) {
        // Each quote is closed, escaped and reopened; for example, a'b becomes 'a'\''b'.
        return "'" + path.replace("'", "'\\''") + "'";
    }

    class PreviewTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // The output is ignored and errors are only logged; the delayed kill in
                // playPreview ends the animation.
                RootShell.runCommandForOutput(params[0]);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            return null;
        }
    }

    class ApplyAnimTask extends AsyncTask<File, Integer, String> {

        /**
         * Set on the background thread and shown in the failure toast; it stays empty when no
         * reason was captured.
         */
        private String resultMessage;
        private Activity activity;

        public ApplyAnimTask() {
            this.activity = PhoneAnimActivity.this;
        }

        @Override
        protected String doInBackground(File... params) {
            return applyAnimation(params);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }

        protected String applyAnimation(File... params) {
            resultMessage = "";
            // Code 0 shows the progress view. Code 100 reports failure and 1000 reports success,
            // each hiding the view and showing a toast.
            publishProgress(0);
            File src, bkp;
            src = params.length > 0 ? params[0] : null;
            bkp = params.length > 1 ? params[1] : null;
            if (src == null && selectedItem != null) {
                src = selectedItem.file;
            }
            // When no executable backup is passed, the asset is copied to cache/bootanimation. If
            // it cannot be opened, bkp is null and only the zip is installed.
            if (bkp == null) {
                try {
                    InputStream in = activity.getResources().getAssets().open(assetName);
                    bkp = new File(activity.getCacheDir(), "bootanimation");
                    FileUtils.copyStreamToFile(in, bkp);
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    bkp = null;
                }
            }
            if (src != null && src.exists()) {
                ThemeZipProcessor processor = new ThemeZipProcessor(PhoneAnimActivity.this, src);
                try {
                    // Short-circuit: the descriptor rewrite runs only when no params were passed.
                    // A failed root check leaves resultMessage empty, so the failure toast shows
                    // empty parentheses.
                    if (params.length <= 0 && !processor.rewriteDescriptor()) {
                        resultMessage = "处理背景颜色失败";
                    } else if (RootShell.checkRootAccess()) {
                        StringBuilder builder = new StringBuilder();
                        builder.append("mount -o remount,rw /system\n");
                        // Only the source path is quoted. The target is a fixed /system/media path
                        // that is set to mode 644 afterwards.
                        builder.append("cp " + quote(src.getAbsolutePath()) + " " + animFile.getAbsolutePath() + "\n");
                        // The executable is replaced on MTK-style devices always and on others
                        // only for boot; for example, a non-MTK shutdown install copies only the
                        // zip.
                        if (bkp != null && bkp.exists() && (isMtk || !isShutdown)) {
                            builder.append("cp " + bkp.getAbsolutePath() + " " + BOOT_ANIM_PATH + "\n");
                            builder.append("chmod 755" + " " + BOOT_ANIM_PATH + "\n");
                        }
                        builder.append("chmod 644 " + animFile.getAbsolutePath() + "\n");
                        List<String> output = RootShell.runCommandForOutput(builder.toString());
                        // Empty shell output counts as success and publishes 1000. Any output
                        // lines are joined as the failure reason.
                        if (output.size() == 0) {
                            publishProgress(1000);
                            return null;
                        }
                        resultMessage = StringUtils.join(output.toArray(), "\n");
                    }
                } catch (Throwable th) {
                    // A null exception message shows up as "null" in the toast.
                    resultMessage = th.getMessage();
                    th.printStackTrace();
                }
            } else {
                resultMessage = "动画文件不存在";
            }
            publishProgress(100);
            return null;
        }

        protected void updateProgress(Integer... progress) {
            // Codes of 100 or more hide the spinner. 100 gives the failure text with
            // resultMessage, and 1000 gives the success text.
            progressView.setVisibility(progress[0] < 100 ? View.VISIBLE : View.GONE);
            if (progress[0] > 99) {
                String message;
                if (progress[0] == 100) {
                    message = "修改" + activity.getTitle() + "失败(" + resultMessage + ")";
                } else {
                    message = "替换" + activity.getTitle() + "完成";
                }
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Row model: name and date are display text, file is the zip to install, and selected drives
     * the check mark in bindItem.
     */
    static class AnimItem {
        public String name;
        public String date;
        public File file;
        public int iconRes;
        public boolean selected;
    }
}
