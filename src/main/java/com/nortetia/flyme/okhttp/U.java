/*
 * Loads initApp-jni on class load, printing any failure, and declares three native string getters.
 */
package com.nortetia.flyme.okhttp;

public class U {
    static {
        try {
            System.loadLibrary("initApp-jni");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    public native String getAccessKeyId();

    public native String getAccessKeySecret();

    public native String getPlayId();
}
