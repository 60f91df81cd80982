/*
 * Lists animation zips for boot or shutdown, lets the user pick one, and installs it over a zip
 * under /system/media through a root shell, along with a bundled asset copied over
 * /system/bin/bootanimation. initViews works out the device type, target zip and asset name from
 * the intent path and from whether the shutdown binary exists, then wires four bottom buttons:
 * backup, restore, apply and preview. selectItem and refreshAdapter keep the chosen row in
 * selectedItem, and ApplyAnimTask reads it on a background thread. The task reports back through
 * progress codes 0, 100 and 1000.
 */
package com.nortetia.xzgzs.tools.animation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortetia.flyme.common.adapter.BaseListAdapter;
import com.nortetia.flyme.common.adapter.ViewHolder;
import com.nortetia.flyme.common.contacts.FileFilters;
import com.nortetia.flyme.common.utils.AbiUtils;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.common.utils.RootShell;
import com.nortetia.flyme.common.utils.StringUtils;
import com.nortetia.flyme.widget.RoundProgressBar;
import com.nortetia.xzgzs.tools.R;
import com.nortetia.xzgzs.tools.base.BaseSelectActivity;
import com.nortetia.xzgzs.tools.base.ZipSelectActivity;
import com.nortetia.xzgzs.tools.controls.IconPreference;
import com.nortetia.remote.tools.policy.ThemeZipProcessor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class AnimSelectActivity extends ZipSelectActivity{

    /**
     * Executable path used by backup, restore and install, and run directly for the MTK-style
     * preview.
     */
    public static String BOOT_ANIM_PATH = "/system/bin/bootanimation";
    public static String SHUTDOWN_ANIM_PATH = "/system/bin/shutdownanimation";
    private File targetFile;
    private String assetName;
    private View progressView;
    private Handler handler;
    private AnimSelectActivity activity;
    /**
     * True when the intent folder path contains "shut". It switches the target zip and the preview
     * command to the shutdown variant.
     */
    private boolean isShutdown;
    /**
     * Set when /system/bin/shutdownanimation is absent. It selects the asset name and preview
     * command, and decides whether a shutdown install also replaces the executable.
     */
    private boolean isMtk;
    private ListItem selectedItem;
    /**
     * Keys (zip names without extension) whose empty placeholder thumbnail prepareFolder created.
     * bindItem loads remote thumbnails only for these keys.
     */
    private ArrayMap<String, Boolean> thumbCreated = new ArrayMap<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.select_anim_activity;
    }

    @Override
    protected void initViews() {
        super.initViews();
        activity = this;
        handler = new Handler();
        folderName = getIntent().getStringExtra(IconPreference.EXTRA_PATH);
        // folderName comes from the intent extra; if the extra is missing, contains throws here.
        isShutdown = folderName.contains("shut");
        File f = new File(SHUTDOWN_ANIM_PATH);
        isMtk = !f.exists();
        // The asset suffix is "l" below API 23 and "m" from API 23 up.
        String extension = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? "l" : "m";
        // If the reported ABI is arm64-v8a on an MTK-style device at API 24, this gives
        // arm64-v8a_mtk_m.png. ApplyAnimTask copies that asset to the cache and installs it as the
        // executable.
        assetName = AbiUtils.getCpuAbi() + "_" + (isMtk ? "mtk_" : "samsung_") + extension + ".png";
        progressView = findViewById(R.id.progressBar);
        // The target is /system/media/shutanimation.zip or bootanimation.zip, and the zip backup
        // file is named after it.
        targetFile = new File("/system/media/" + (isShutdown ?  "shutanimation" : "bootanimation") + ".zip");
        findViewById(R.id.menu_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backupOriginal();
            }
        });
        findViewById(R.id.menu_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restore needs both files written by backupOriginal: the executable copy and the
                // zip copy named after targetFile.
                File src1 = new File(FileUtils.getExternalAppDir("backup", false), "bootanimation.app.bak");
                File src2 = new File(FileUtils.getExternalAppDir("backup", false), targetFile.getName() + ".bak");
                if (src1.exists() && src2.exists()) {
                    // Argument order matters: the zip backup becomes src (params[0]) and the
                    // executable backup becomes bkp (params[1]). Because params are passed, the
                    // asset is not unpacked and the descriptor rewrite is skipped.
                    new ApplyAnimTask().execute(src2, src1);
                } else {
                    Toast.makeText(activity, "未检测到备份文件", Toast.LENGTH_LONG).show();
                }
            }
        });
        findViewById(R.id.menu_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedItem != null) {
                    // Only the executable backup is checked here. Without it the user must
                    // confirm, because the original cannot be restored afterwards.
                    File src0 = new File(FileUtils.getExternalAppDir("backup", false), "bootanimation.app.bak");
                    if (src0.exists()) {
                        // With no params, applyAnimation takes src from selectedItem and bkp from
                        // the bundled asset.
                        new ApplyAnimTask().execute();
                    } else {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                        dialog.setTitle("还未备份");
                        dialog.setMessage("替换后无法恢复默认动画,是否替换动画?");
                        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int w) {
                                new ApplyAnimTask().execute();
                            }
                        });
                        dialog.setNegativeButton(android.R.string.cancel, null);
                        dialog.show();
                    }
                } else {
                    Toast.makeText(activity, R.string.error_select_boot_anim, Toast.LENGTH_LONG).show();
                }
            }
        });
        findViewById(R.id.menu_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String path;
                final String command;
                PreviewTask task = new PreviewTask();
                // Non-MTK devices run the separate boot or shutdown binary and later kill it by
                // bare name. MTK-style devices run the boot binary with a "shut" argument and kill
                // it by its full path.
                if (!isMtk) {
                    path = isShutdown ? "shutdownanimation" : "bootanimation";
                    command = "/system/bin/" + path;
                } else {
                    path = BOOT_ANIM_PATH;
                    command = "/system/bin/bootanimation" + (isShutdown ? " shut" : "");
                }
                task.execute(command);
                // The previewed process is killed by name 20 seconds later, whether or not
                // PreviewTask has returned.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RootShell.killProcessByName(path);
                    }
                }, 20 * 1000);
            }
        });
    }

    /**
     * Copies the file ImageLoader cached on disk for item.url into cacheDir as key.fileExtension,
     * so the thumbnail sits beside the resolved zip. Copy errors are only logged.
     */
    protected void copyThumbnail(ListItem item) {
        String path = ImageLoader.getInstance().getDiskCache()
                .get(item.url).getPath();
        if (StringUtils.isNotEmpty(path)) {
            File dest = new File(cacheDir, item.key + "." + fileExtension);
            try {
                FileUtils.copyFile(new File(path), dest);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void refreshAdapter() {
        // After the base refresh, selectedItem becomes the first item flagged selected. If no item
        // is flagged, it keeps its previous value.
        super.refreshAdapter();
        BaseListAdapter<ListItem> adapter = getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            ListItem item = (ListItem) adapter.getItem(i);
            if (item.selected) {
                selectedItem = item;
                break;
            }
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.select_anim_item;
    }

    @Override
    protected void bindItemState(View v, ListItem item) {
        super.bindItemState(v, item);
        RoundProgressBar pb = (RoundProgressBar) v.findViewById(R.id.download_progress);
        // Progress is a fraction scaled to percent, so 0.42 becomes 42. In other states the bar is
        // left as the base class set it.
        if (item.state == DownloadState.DownloadIng) {
            pb.setProgress((int) (item.progress * 100));
        }
    }

    @Override
    protected void selectItem(ImageView image, ListItem item) {
        // The item is stored before the base call so the apply button sees it, and that button's
        // label is switched to the apply text.
        selectedItem = item;
        TextView textView = (TextView) findViewById(R.id.menu_3_text);
        textView.setText(R.string.apply);
        super.selectItem(image, item);
    }

    @Override
    protected void bindItem(ViewHolder holder, ListItem item) {
        super.bindItem(holder, item);
        holder.setText(R.id.head, item.key);
        // Only items that got a placeholder in prepareFolder show the seal image and then load
        // item.url over it. Other items keep the base binding.
        if (item.key != null && thumbCreated.containsKey(item.key)) {
            ImageView imageView = (ImageView) holder.findView(android.R.id.icon);
            imageView.setImageResource(R.drawable.seal);
            if (item.url != null) {
                ImageLoader.getInstance()
                        .displayImage(item.url, imageView);
            }
        }
    }

    @Override
    protected void resolveFile(ListItem item) {
        // Once the base class has resolved the file, the cached thumbnail is copied in to give the
        // placeholder real content.
        super.resolveFile(item);
        copyThumbnail(item);
    }

    @Override
    protected void prepareFolder(File folder) {
        // create empty placeholder thumbnails for zips that have none yet
        if (folder != null && folder.exists()) {
            File[] zipFiles = folder.listFiles(new FileFilters.ExtensionFilter(".zip"));
            if (zipFiles != null && zipFiles.length > 0) {
                for (File zipFile : zipFiles) {
                    // For rain.zip the thumbnail is rain.png and the key stored below is "rain". A
                    // missing or zero-length thumbnail counts as absent.
                    File thumb = FileUtils.changeFileExtension(zipFile, ".png");
                    if (!thumb.exists() || thumb.length() == 0) {
                        try
                        {
                            thumb.createNewFile();
                            thumbCreated.put(FileUtils.stripExtension(thumb.getName()), true);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                }
            }
        }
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
                // The output is ignored and errors are only logged; the timed kill scheduled in
                // initViews ends the preview.
                RootShell.runCommandForOutput(params[0]);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            return null;
        }
    }

    class ApplyAnimTask extends AsyncTask<File, Integer, String> {

        /**
         * Set on the background thread and shown in the failure toast when code 100 arrives. An
         * empty string means no specific reason was captured.
         */
        private String resultMessage;
        private Activity activity;

        public ApplyAnimTask() {
            this.activity = AnimSelectActivity.this;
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
            // Code 0 shows the progress view. Code 100 means failure and 1000 means success; both
            // hide the view and show a toast.
            publishProgress(0);
            File src, bkp;
            src = params.length > 0 ? params[0] : null;
            bkp = params.length > 1 ? params[1] : null;
            if (src == null && selectedItem != null) {
                src = selectedItem.file;
            }
            // When no executable backup is passed, the asset chosen in initViews is copied to
            // cache/bootanimation. If that fails, bkp becomes null and only the zip is installed.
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
                ThemeZipProcessor processor = new ThemeZipProcessor(activity, src);
                try {
                    // Short-circuit: the descriptor rewrite runs only for a freshly selected zip
                    // (no params), never on restore. If the root check fails, resultMessage stays
                    // empty and the failure toast shows empty parentheses.
                    if (params.length <= 0 && !processor.rewriteDescriptor()) {
                        resultMessage = "处理背景颜色失败";
                    } else if (RootShell.checkRootAccess()) {
                        StringBuilder builder = new StringBuilder();
                        // The script remounts /system writable, copies the zip over the target and
                        // sets it to mode 644. Only the source path goes through quote.
                        builder.append("mount -o remount,rw /system\n");
                        builder.append("cp " + quote(src.getAbsolutePath()) + " " + targetFile.getAbsolutePath() + "\n");
                        // The executable is always replaced on MTK-style devices, but on others
                        // only for the boot animation. For example, a non-MTK shutdown install
                        // copies just the zip.
                        if (bkp != null && bkp.exists() && (isMtk || !isShutdown)) {
                            builder.append("cp " + bkp.getAbsolutePath() + " " + BOOT_ANIM_PATH + "\n");
                            builder.append("chmod 755" + " " + BOOT_ANIM_PATH + "\n");
                        }
                        builder.append("chmod 644 " + targetFile.getAbsolutePath() + "\n");
                        List<String> output = RootShell.runCommandForOutput(builder.toString());
                        // Any shell output is treated as an error. Empty output publishes 1000 and
                        // returns early, skipping the failure code at the end.
                        if (output.size() == 0) {
                            publishProgress(1000);
                            return null;
                        }
                        resultMessage = StringUtils.join(output.toArray(), "\n");
                    }
                } catch (Throwable th) {
                    // getMessage can be null, in which case the toast shows the text "null" inside
                    // the parentheses.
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
            // Codes below 100 show the spinner and codes of 100 or more hide it. For example, 1000
            // is above 99 but not equal to 100, so the success message is shown.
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

    private void backupOriginal() {
        // Backs up the executable and then the current target zip into the external backup folder
        // with plain file copies, without root. If the first copy throws, the second is never
        // attempted and the failure toast is shown.
        File src1 = new File(BOOT_ANIM_PATH);
        try {
            FileUtils.copyFile(src1, new File(FileUtils.getExternalAppDir("backup", false), "bootanimation.app.bak"));
            FileUtils.copyFile(targetFile, new File(FileUtils.getExternalAppDir("backup", false), targetFile.getName() + ".bak"));
            Toast.makeText(activity, R.string.backup_current_success, Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(activity, R.string.backup_current_failure, Toast.LENGTH_LONG).show();
        }
    }
}
