/*
 * Declares the torch operations an implementation provides: init before use, switching on and off,
 * state queries and release.
 */
package com.nortetia.remote.tools.policy;

import android.content.Context;
import android.os.Handler;

public interface FlashLight {
    boolean isOn();
    boolean isEnabled();
    void turnOn();
    void turnOff();
    void init(Context context,Handler handler);
    void release();
}
