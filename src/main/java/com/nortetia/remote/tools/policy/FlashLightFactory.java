/*
 * Lazily creates one process-wide FlashLight under the class lock and initialises it once.
 * mzSupported is never set in this class, so the broadcast variant is the one created here.
 */
package com.nortetia.remote.tools.policy;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

public class FlashLightFactory {
    private static boolean mzSupported = false;
    private static FlashLight instance;

    public static FlashLight getFlashLight(Context context, Handler handler) {
        synchronized (FlashLightFactory.class) {
            if (instance == null) {
                if (mzSupported) {
                    Log.d("FlashLightFactory", "MZFlashLight");
                    instance = new MeizuFlashLight();
                } else {
                    Log.d("FlashLightFactory", "BroadcastFlashLight");
                    instance = new BroadcastFlashLight();
                }
                // init runs only at creation, so later callers' context and handler are not passed
                // to it.
                instance.init(context, handler);
            }
            return instance;
        }
    }
}
