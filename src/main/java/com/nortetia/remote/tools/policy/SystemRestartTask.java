/*
 * Runs a root restart action off the UI thread while showing progress. The constructor shows a
 * horizontal progress dialog, or, when animView is given, sets its message and makes it visible.
 * doInBackground picks the action by code and publishes progress once; onProgressUpdate then
 * closes the dialog or hides the view. The constructor touches views, so the task must be created
 * on the UI thread.
 */
package com.nortetia.remote.tools.policy;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.RootShell;
import com.nortetia.xzgzs.tools.R;

public class SystemRestartTask extends AsyncTask<Integer, Integer, Object> {
    private Context context;
    private ProgressDialog progressDialog;
    private int action;
    private View view;

    public SystemRestartTask(Context context, View animView, int action, String title, String message) {
        this.context = context;
        this.action = action;
        this.view = animView;
        if (view == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
            progressDialog.setProgress(0);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else {
            ((TextView) view.findViewById(R.id.tv_msg)).setText(message);
            animView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Object doInBackground(Integer... params) {
        return runTask(params);
    }

    protected String runTask(Integer... params) {
        try {
            // Codes: 1 kills the process named by SYSTEM_UI_PACKAGE_NAME, 2 kills the launcher, 3
            // reboots, 4 restarts the framework; any other code only publishes 100, as does a
            // caught failure.
            switch (action) {
                case 1:
                    RootShell.killProcessByName(ConstUtils.SYSTEM_UI_PACKAGE_NAME);
                    publishProgress(100);
                    return null;
                case 2:
                    RootShell.killProcessByName("com.meizu.flyme.launcher");
                    // updateProgress treats 1000 as the cue to start the home activity after the
                    // launcher process is killed.
                    publishProgress(1000);
                    return null;
                case 3:
                    RootShell.reboot();
                    publishProgress(100);
                    return null;
                case 4:
                    RootShell.restartFramework();
                    publishProgress(100);
                    return null;
                default:
                    publishProgress(100);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            publishProgress(100);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }

    /**
     * Any value of 100 or more cancels the dialog; with no dialog the animated view is hidden
     * whatever the value.
     */
    protected void updateProgress(Integer... values) {
        if (progressDialog != null) {
            progressDialog.setProgress(values[0]);
            if (values[0] >= 100) {
                progressDialog.cancel();
            }
        } else {
            view.setVisibility(View.GONE);
        }
        if(values[0]==1000){
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            context.startActivity(intent);
        }
    }
}
