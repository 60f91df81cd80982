/*
 * Reads and writes window manager animation scales through the window service binder, with the
 * scale index chosen by the caller.
 */
package com.nortetia.xzgzs.tools.utils;

import android.os.RemoteException;
import android.os.ServiceManager;
import android.view.IWindowManager;

public class WindowManagerUtils{
    /**
     * Window animation scaling setting.
     *
     * Default scale to apply to animations.
     */
    public static float getAnimationScale(int which) {
        // Starts at -1 and is returned unchanged when the remote call fails, so callers can tell a
        // failure from a real scale.
        float scale = -1;
        IWindowManager wm = IWindowManager.Stub.asInterface(ServiceManager.getService("window"));
        try {
            scale = wm.getAnimationScale(which);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return scale;
    }

    /**
     * Unlike the getter, this lets a RemoteException reach the caller.
     */
    public static void setAnimationScale(int which, float scale) throws RemoteException {
            IWindowManager wm = IWindowManager.Stub.asInterface(ServiceManager.getService("window"));
            wm.setAnimationScale(which, scale);
    }
}
