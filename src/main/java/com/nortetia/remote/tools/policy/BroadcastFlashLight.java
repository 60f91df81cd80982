/*
 * Drives the flashlight by sending a broadcast instead of touching camera hardware. The intent
 * action is read once, in init, by reflection from a static field of a platform intent class. Each
 * turnOn or turnOff sends an intent with a boolean "state" extra, then records the requested state
 * locally. If the lookup fails, the action stays null, no broadcast is sent, and isOn still
 * reports the last requested state.
 */
package com.nortetia.remote.tools.policy;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class BroadcastFlashLight implements FlashLight {
    private boolean on;
    private String action;
    private Context context;
    private Handler handler;

    @Override
    public void init(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        try {
            // The lookup fails on devices without this class or field, and each failure only
            // prints a trace, so init never throws for them.
            action = Class.forName("android.content.IntentExt").getField("MZ_ACTION_FLASHLIGHT_STATE_CHANGE").get(null).toString();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isEnabled() {
        // Reports enabled even when the action could not be resolved.
        return true;
    }

    @Override
    public void turnOn() {
        sendStateBroadcast(true);
        // The state is recorded after the send attempt, even when nothing was sent.
        on = true;
    }

    @Override
    public void turnOff() {
        sendStateBroadcast(false);
        on = false;
    }

    @Override
    public void release() {
    }

    @Override
    public boolean isOn() {
        return on;
    }

    private void sendStateBroadcast(boolean on) {
        // Requires init to have run first, because context is only assigned there.
        if (action != null) {
            Intent intent = new Intent();
            intent.setAction(action);
            intent.putExtra("state", on);
            context.sendBroadcast(intent);
        }
    }
}
