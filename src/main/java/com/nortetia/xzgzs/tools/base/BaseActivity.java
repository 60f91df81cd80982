package com.nortetia.xzgzs.tools.base;

import android.app.Activity;
import android.os.Environment;

import com.nortetia.flyme.common.utils.NetworkUtils;

/**
 * Base of the app's plain (framework) screens.
 */
public class BaseActivity extends Activity {

    /**
     * The app's folders on external storage can be written.
     */
    public boolean isPathAccessible() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Pickers download missing files only while a network is up.
     */
    public boolean isDownloadEnabled() {
        return NetworkUtils.isNetworkAvailable(this);
    }

    /**
     * Screens that wait for the licence answer override this; the others ignore it.
     */
    public void onLicenseResult(int statusCode, int statusSubCode, String statusText) {
    }
}
