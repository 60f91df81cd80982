/*
 * Flashes the camera light while the phone rings. It is both a config listener, taking the enable,
 * interval, delay and pocket settings by key, and a receiver of phone-state broadcasts. On ringing
 * it schedules flashing on the shared FlashLightController, and it cancels the flashing when the
 * call goes idle or off-hook. register must be called before either input arrives, and while
 * disabled any broadcast only stops the flashing.
 */
package com.nortetia.remote.tools.policy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.StringUtils;

public class CallerFlashLight extends BroadcastReceiver implements ShareManager.ConfigListener {
    private static String TAG = "CallerFlashLight";
    private Context context;
    private FlashLightController flashLight;
    private boolean enabled;
    /**
     * Off-delay in milliseconds handed to the controller on each ring; 800 until a config value
     * replaces it.
     */
    private int interval = 800;
    private int delay;

    public CallerFlashLight(Context context, Handler handler) {
        this.context = context;
        flashLight = FlashLightController.getInstance(context, handler);
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }


    public void setPocketMode(boolean enabled) {
        flashLight.setPocketMode(enabled);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (enabled) {
            // Outgoing-call broadcasts are ignored, so only the ringing, idle and off-hook states
            // drive the light.
            if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL"))
                return;
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            switch (telephonyManager.getCallState()) {
                case TelephonyManager.CALL_STATE_IDLE:
                    flashLight.cancelFlashing();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    flashLight.setOffDelay(interval);
                    // The off-delay is set from interval just before, then flashing is scheduled
                    // to start after the configured delay.
                    flashLight.scheduleFlash(delay, -1, true);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    flashLight.cancelFlashing();
                    break;
                default:
            }
        } else {
            flashLight.stopFlashing(true);
        }
    }

    public void register() {
        ShareManager.getInstance(context).register(this);
        IntentFilter filter = new IntentFilter();
        //设置拦截到系统去电/来电（包括播出状态）的广播
        filter.addAction("android.intent.action.PHONE_STATE");
        //优先级最大
        filter.setPriority(Integer.MAX_VALUE);
        context.registerReceiver(this, filter);
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    @Override
    public void onConfigChanged(Context context, String key, String value) {
        // Parsed once for every key; only the string 1 counts as true, and the result is reused by
        // both the enable and the pocket-detection branches.
        boolean enabled = "1".equals(value);
        if (ConstUtils.CALLER_FLASH_LIGHT_OPEN.equals(key) && enabled != this.enabled) {
            setEnabled(enabled);
        }
        // Each key is checked on its own, so one broadcast updates only the setting whose key it
        // carries.
        if (ConstUtils.CALLER_FLASH_LIGHT_INTERVAL.equals(key)) {
            int interval = StringUtils.parseInt(value, 100);
            setInterval(interval);
        }
        if (ConstUtils.CALLER_FLASH_LIGHT_DELAY.equals(key)) {
            int delay = StringUtils.parseInt(value, 0);
            setDelay(delay);
        }
        if (ConstUtils.CALLER_POCKET_DETECTION.equals(key)) {
            flashLight.setPocketMode(enabled);
        }
    }

    /**
     * Acts only on a change of state: turning off stops flashing at once, while turning on waits
     * for the next ringing broadcast.
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (!this.enabled) {
                flashLight.stopFlashing(true);
            }
        }
    }
}
