/*
 * Drives the torch through a MeizuCamera opened in init. The camera reports flash availability
 * through a listener that updates enabled, and errors through an error callback. Error code 100
 * schedules reopenTask, which releases and reopens the camera and reattaches both callbacks,
 * retrying each second while no camera is obtained. turnOn and turnOff act only while enabled, and
 * isOn needs both torchOn and enabled.
 */
package com.nortetia.remote.tools.policy;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.meizu.camera.MeizuCamera;

public class MeizuFlashLight implements FlashLight {
    private Context context;
    /**
     * Last torch state set by this class; cleared when the camera reports the flash unavailable.
     */
    private boolean torchOn = false;
    private MeizuCamera camera = null;
    private boolean enabled = true;
    private Handler handler;
    private static String TAG = "MZFlashLight";
    private MeizuCamera.FlashLightListener flashListener = null;
    private MeizuCamera.MeizuCameraErrorCallback errorCallback = null;
    /**
     * Posted 3 seconds after error 100 and again every second while camera stays null; it runs on
     * the handler given to init.
     */
    private Runnable reopenTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (camera != null) {
                    Log.v(TAG, "onError:   mMeizuCamera released first...");
                    camera.release();
                    camera = null;
                }
                Log.v(TAG, "onError:   init mMeizuCamera again...");
                openCamera();
                camera.setFlashLightListener(flashListener);
                camera.setMeizuCameraErrorCallback(errorCallback);
                Log.v(TAG, "onError:   init mMeizuCamera success!!");
            } catch (Exception e) {
                e.printStackTrace();
                // Retries only when opening failed; an exception after a camera was obtained is
                // logged with no retry.
                if (camera == null) {
                    Log.v(TAG, "onError:   exception = " + e, e);
                    handler.postDelayed(reopenTask, 1000L);
                }
            }
        }
    };

    @Override
    public void init(Context context, final Handler handler) {
        this.context = context;
        this.handler = handler;
        openCamera();
    }

    private void openCamera() {
        if (camera == null) {
            camera = MeizuCamera.open(4);
            this.flashListener = new MeizuCamera.FlashLightListener() {
                public void onFlashLight(boolean enabled) {
                    Log.i(TAG, "onFlashLight call back called --- enabled = " + enabled);
                    // The camera's report overrides enabled, so turnOn and turnOff do nothing
                    // while it last reported false.
                    setEnabled(enabled);
                    if ((!enabled) && (torchOn)) {
                        torchOn = false;
                    }

                }
            };
            this.errorCallback = new MeizuCamera.MeizuCameraErrorCallback() {
                public void onError(int error) {
                    Log.v(TAG, "onError() -- msgType = " + error);
                    if (error == 100) {
                        Log.v(TAG, "onError:   MediaServer died...so we have to init mMeizuCamera again in 1000ms...");
                        handler.postDelayed(reopenTask, 3000L);
                    }
                }
            };
            camera.setFlashLightListener(this.flashListener);
            camera.setMeizuCameraErrorCallback(this.errorCallback);
        }
    }

    @Override
    public void release() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public void turnOff() {
        try {
            if (camera != null) {
                // While disabled, the torch is not touched and torchOn keeps its value.
                if (enabled) {
                    camera.closeTorch();
                    torchOn = false;
                }
            }
        } catch (Throwable e) {
            Log.d(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public boolean isOn() {
        return torchOn && enabled;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void turnOn() {
        try {
            if (enabled) {
                // With no camera, the call throws before torchOn is set, so the catch logs it and
                // torchOn keeps its previous value.
                camera.openTorch();
                torchOn = true;
            }
        } catch (Throwable e) {
            Log.d(TAG, e.getMessage());
            e.printStackTrace();
        }

    }

    private void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
