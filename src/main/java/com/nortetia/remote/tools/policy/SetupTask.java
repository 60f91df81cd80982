/*
 * Runs one-time setup off the UI thread. It seeds four preference files with a default package
 * list when they are empty, and copies a bundled city database if it is missing. It also places
 * .nomedia files throughout the app's external data folder tree and registers the Xposed module.
 * The constructor shows a progress view carrying the version and arms a 5-second check. On
 * completion the view is hidden, and a dialog offering to open the Xposed app appears when
 * registration returns -1 or setup throws.
 */
package com.nortetia.remote.tools.policy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.common.utils.SignatureUtils;
import com.nortetia.xzgzs.R;
import com.nortetia.xzgzs.tools.notification.CityDatabase;

import java.io.File;
import java.io.IOException;

public class SetupTask extends AsyncTask {

    private Context context;
    private View view;
    public SetupTask(Context context, View view, String version) {
        this.view = view;
        this.context = context;
        ((TextView) this.view.findViewById(R.id.version)).setText(version);
        view.setVisibility(View.VISIBLE);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Still running after 5 s: the view is hidden and registration is checked with
                    // false. If that returns -1, the dialog is shown and the task is cancelled. A
                    // cancelled AsyncTask skips onPostExecute, so the dialog is not shown a second
                    // time.
                    if (getStatus() != Status.FINISHED) {
                        SetupTask.this.view.setVisibility(View.GONE);
                        if (SignatureUtils.registerXposedModule(SetupTask.this.context, false) == -1) {
                            showXposedDialog();
                            cancel(true);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }, 5000);
    }

    private void copyCityDb() {
        final File dbFile = context.getDatabasePath(CityDatabase.DATABASE_NAME);
        // An existing database is never overwritten. If the copy fails, the file stays absent and
        // the copy is tried again on the next run.
        if (!dbFile.exists()) {
            try {
                FileUtils.copyStreamToFile(context.getAssets().open("city.db"), dbFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void initWhiteList(String fileName) {
        SharedPreferences pref = context.getSharedPreferences(fileName, FileUtils.modeFlags);
        // Defaults are written only when the file holds no entries, so a user's edits are kept.
        // Each default package is stored with value 1.
        if (pref.getAll().size() == 0) {
            String[] packageNames = context.getResources().getStringArray(R.array.default_white_list);
            SharedPreferences.Editor editor = pref.edit();
            for (String name : packageNames) {
                editor.putInt(name, 1);
            }
            editor.apply();
        }
    }

    private void showXposedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.title_xposed_module_dialog);
        builder.setMessage(R.string.summary_xposed_module_dialog);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String mainPackageName = ConstUtils.XPOSED_PACKAGE_NAME;
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(mainPackageName);
                // Returns quietly when the Xposed app has no launch intent, for example when it is
                // not installed.
                if (intent == null) {
                    return;
                }
                intent.putExtra("fragment", 1);
                context.startActivity(intent);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * Creates .nomedia in dir, then recurses into every subdirectory. listFiles returns null when
     * dir is missing or unreadable, which ends that branch.
     */
    private void hideMediaFolders(File dir) {
        File nomedia = new File(dir, ".nomedia");
        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                hideMediaFolders(file);
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return runSetup((Integer[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((String) result);
    }

    /**
     * Returns "1" on success and "0" when registration returns -1 or any step throws. handleResult
     * reads this string.
     */
    protected String runSetup(Integer... params) {
        initWhiteList("notification_white_list");
        initWhiteList("flash_light_white_list");
        initWhiteList("app_badges_white_list");
        initWhiteList("heads_up_white_list");
        copyCityDb();
        String result = "1";
        try {
            hideMediaFolders(new File(Environment.getExternalStorageDirectory(), "data/" + FileUtils.dataDirName));
            if (SignatureUtils.registerXposedModule(context, true) == -1)
                result = "0";
        } catch (Throwable e) {
            e.printStackTrace();
            publishProgress(new Integer[]{100});
            result = "0";
        }
        return result;
    }

    protected void handleResult(String result) {
        view.setVisibility(View.GONE);
        if (result != null) {
            // Only "0" shows the dialog; "1" just hides the view.
            if ("0".equals(result))
                showXposedDialog();
        }
    }

}
