/*
 * Logs to Android's error log under tag OkHttp, only when enabled.
 */
package com.nortetia.flyme.okhttp;

import android.util.Log;

public class HttpLog {
    private static boolean enabled = false;

    public static void log(String log) {
        if (HttpLog.enabled) {
            Log.e("OkHttp", log);
        }
    }
}
