/*
 * An app-selection screen where every non-system app, plus the system UI package, starts out
 * selected, with an action button that runs ReplaceTask. The task reads the "app_resources_list"
 * preferences. For each entry whose value prints as "1", it copies that package's external app
 * directory into a context directory. Percent progress goes to a horizontal dialog, which is
 * cancelled at 100 and shows a done toast.
 */
package com.nortetia.xzgzs.tools.framework;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.xzgzs.tools.R;
import com.nortetia.xzgzs.tools.app.AppSelectActivity;

import java.io.File;
import java.util.Map;
import java.util.Set;

public class ReplaceSelectActivity extends AppSelectActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImageButton actionBtn = getActionButton();
        actionBtn.setImageResource(R.drawable.ic_restore_all);
        actionBtn.setVisibility(View.VISIBLE);
        actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task is built on each click because an AsyncTask instance can be executed
                // only once.
                ReplaceTask task = new ReplaceTask(ReplaceSelectActivity.this);
                task.execute(new Integer[]{0});
            }
        });
    }

    @Override
    protected boolean isDefaultSelected(String packageName, boolean isSystem) {
        // For example, a user app returns true, and a system app returns false unless it is the
        // system UI package.
        return !isSystem || ConstUtils.SYSTEM_UI_PACKAGE_NAME.equals(packageName);
    }

    public class ReplaceTask extends AsyncTask {
        private ProgressDialog progressDialog;
        private Context context;

        /**
         * The dialog is shown from the constructor, so the task must be built on the UI thread.
         * Because the dialog cannot be cancelled by the user, only the cancel() call in
         * updateProgress fires the listener and its toast.
         */
        public ReplaceTask(Context context) {
            progressDialog = new ProgressDialog(context);
            this.context = context;
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle(R.string.restore_resources);
            progressDialog.setMessage(getResources().getString(R.string.restore_resources_message));
            progressDialog.setIcon(R.drawable.ic_replace_progress);
            progressDialog.setProgress(0);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Toast.makeText(ReplaceTask.this.context, R.string.restore_resources_done, Toast.LENGTH_LONG).show();
                }
            });
        }

        @Override
        protected Object doInBackground(Object[] values) {
            // Runs on a worker thread; restoreResources always returns null.
            return restoreResources((Integer[]) values);
        }

        /**
         * Runs on the UI thread through onProgressUpdate; any value of 100 or more cancels the
         * dialog.
         */
        protected void updateProgress(Integer... values) {
            progressDialog.setProgress(values[0]);
            if (values[0] >= 100) {
                progressDialog.cancel();
            }
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            updateProgress((Integer[]) values);
        }

        protected String restoreResources(Integer... values) {
            SharedPreferences prefs = getSharedPreferences("app_resources_list", FileUtils.modeFlags);
            Map keys = prefs.getAll();
            // With no entries, the loop is skipped and only the final 100 below is published.
            if (keys != null && keys.size() > 0) {
                int total = keys.size();
                int counter = 0;
                Set<String> set = keys.keySet();
                for (String key : set) {
                    Object value = keys.get(key);
                    if ("1".equals(value.toString())) {
                        File src = FileUtils.getExternalAppDir(key, false);
                        // A missing source directory still counts toward progress, so counter
                        // tracks matching entries rather than completed copies.
                        if (src.exists()) {
                            File target = FileUtils.getContextDirPrefixed(null, key, false);
                            FileUtils.copyDirectory(src, target, true, true);
                        }
                        counter++;
                        // update progress bar.
                        publishProgress(new Integer[]{(int) ((counter * 100.0) / total)});
                    }
                }
            }

            // This final 100 closes the dialog whatever the loop reported, including when there
            // were no entries at all.
            publishProgress(new Integer[]{100});
            return null;
        }
    }
}
