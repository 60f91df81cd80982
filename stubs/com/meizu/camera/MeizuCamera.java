package com.meizu.camera;

/**
 * Stand-in for Meizu's device camera API (device only): keeps the torch state it is told. It
 * raises no flash-light or error callbacks of its own.
 */
public class MeizuCamera {

    private boolean torchOn;
    private FlashLightListener flashLightListener;
    private MeizuCameraErrorCallback errorCallback;

    public interface FlashLightListener {
        void onFlashLight(boolean enabled);
    }

    public interface MeizuCameraErrorCallback {
        void onError(int error);
    }

    public static MeizuCamera open(int cameraId) {
        return new MeizuCamera();
    }

    public void release() {
        torchOn = false;
    }

    public void openTorch() {
        torchOn = true;
    }

    public void closeTorch() {
        torchOn = false;
    }

    public void setFlashLightListener(FlashLightListener listener) {
        flashLightListener = listener;
    }

    public void setMeizuCameraErrorCallback(MeizuCameraErrorCallback callback) {
        errorCallback = callback;
    }
}
