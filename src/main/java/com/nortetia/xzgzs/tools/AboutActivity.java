/*
 * Shows the about screen: a bundled HTML page in a WebView, a summary text that UpdateChecker can
 * replace (the string resource is the fallback), and an upgrade button. An UpdateChecker is
 * started with this activity as its listener, and onUpdateFound stores the offered file name and
 * enables the button. A click downloads that file into the external "update" folder through
 * HttpClient, shows progress on the button, and then hands the file to AppUtils.installApk. Single
 * taps counted by a gesture detector reset the license on the fifth tap, but only if a
 * SignatureUtils account check passes.
 */
package com.nortetia.xzgzs.tools;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.nortetia.flyme.common.utils.AppUtils;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.common.utils.SignatureUtils;
import com.nortetia.flyme.common.utils.StringUtils;
import com.nortetia.flyme.okhttp.HttpClient;
import com.nortetia.flyme.okhttp.callback.ResponseCallback;
import com.nortetia.xzgzs.tools.base.BaseActivity;
import com.nortetia.remote.tools.play.LicenseManager;
import com.nortetia.remote.tools.policy.UpdateChecker;

import java.io.File;

public class AboutActivity extends BaseActivity implements UpdateChecker.UpdateListener {
    /**
     * Receives every touch from onTouchEvent; without that forwarding the tap counter never
     * changes.
     */
    private GestureDetector gestureDetector;
    /**
     * Never reset, so the check for exactly 5 fires at most once per activity instance; the sixth
     * and later taps do nothing.
     */
    private int tapCount = 0;
    /**
     * Stays null until onUpdateFound supplies a name with no ".." segment; the click handler
     * starts a download only when this is non-empty.
     */
    private String apkFileName;
    private Button updateButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        WebView webview = (WebView) findViewById(R.id.about_content);
        webview.loadUrl("file:///android_asset/about_app.html");

        TextView summaryView = (TextView) findViewById(R.id.about_summary);
        String defaultSummary = getString(R.string.about_summary);
        summaryView.setText(UpdateChecker.getUrlOrDefault("about_app",
                defaultSummary));

        gestureDetector = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        ++tapCount;
                        if (tapCount == 5 && SignatureUtils.hasMeizuAccount(AboutActivity.this)) {
                            LicenseManager license = new LicenseManager(AboutActivity.this);
                            license.resetLicense();
                            Toast.makeText(AboutActivity.this, R.string.reset_license_tip,
                                    Toast.LENGTH_LONG).show();
                        }
                        return true;
                    }
                });
        updateButton = (Button) findViewById(R.id.btn_upgrade);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the request so repeated clicks cannot start parallel downloads;
                // only the failure callback re-enables it.
                updateButton.setEnabled(false);
                if (StringUtils.isNotEmpty(apkFileName)) {
                    String url = UpdateChecker.getUpdateUrl(apkFileName);
                    File appDownload = FileUtils.getExternalAppDir("update", false);
                    final String folder = appDownload.getAbsolutePath();
                    HttpClient.download(url, new File(folder, apkFileName),
                            new ResponseCallback<Object>() {
                                @Override
                                public void onProgress(float progress) {
                                    // Progress is treated as a fraction: 0.42 shows "42%" and sets
                                    // the background drawable level to 4200 of its 10000 maximum.
                                    String buttonText = getString(R.string.loading) + String.valueOf((int) (progress * 100)) + "%";
                                    updateButton.setText(buttonText);
                                    updateButton.getBackground().setLevel((int) (progress * 10000));
                                }

                                @Override
                                public void onFailure(Request request,
                                        Exception e) {
                                    Toast.makeText(AboutActivity.this,
                                            R.string.download_failure, Toast.LENGTH_LONG).show();
                                    updateButton.setText(R.string.install);
                                    updateButton.setEnabled(true);
                                }

                                @Override
                                public void onSuccess(Object result) {
                                    updateButton.setText(R.string.install);
                                    // Rebuilds the same path the download wrote to, File(folder,
                                    // apkFileName).
                                    String apkPath = folder + "/" + apkFileName;
                                    AppUtils.installApk(AboutActivity.this, apkPath);
                                }
                            });
                }
            }
        });
        // Results come back through onUpdateFound, which is what enables the upgrade button.
        UpdateChecker checker = new UpdateChecker(this);
        checker.setListener(this);
        checker.downloadConfig(true, true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's return value is ignored, so the superclass still handles every touch
        // event.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public void onUpdateFound(int versionCode, String fileName) {
        // A name such as "a/../b.apk" becomes null, so File(folder, name) cannot reach above the
        // update folder; the button then stays as it was.
        apkFileName = hasParentSegment(fileName) ? null : fileName;
        if (StringUtils.isNotEmpty(apkFileName)) {
            updateButton.setEnabled(true);
            updateButton.setText(R.string.install);
        }
    }

    /**
     * Splits on both "/" and "\" and returns true if any segment is exactly ".."; for example
     * "x..apk" gives false, "../x.apk" gives true, and null gives false.
     */
    private static boolean hasParentSegment(String name) {
        if (name == null) {
            return false;
        }
        for (String part : name.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return true;
            }
        }
        return false;
    }
}
