package com.nortetia.flyme.hook.wallpaper;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.hook.systemui.PreferenceLoader;
import com.nortetia.remote.tools.policy.FlashLightController;

import de.robv.android.xposed.XSharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Blinks the torch for notifications of the packages marked 1 in flash_light_white_list while
 * NOTIFICATION_FLASH_LIGHT_OPEN is on. The interval (seconds) is the dark time between blinks.
 * With NOTIFICATION_FLASH_LIGHT_REPEAT on, blinking goes on until the last of these notifications
 * is removed; otherwise it blinks once. NOTIFICATION_FLASH_ONLY_OFF limits it to a dark screen.
 */
public class FlashLightNotifier {
    private Context context;
    private XSharedPreferences prefs;
    private XSharedPreferences whiteList;
    private FlashLightController flashLight;
    /** Keys of the notifications that started a blink. */
    private List<String> flashingKeys = new ArrayList<>();

    public FlashLightNotifier(Context context, Handler handler, XSharedPreferences prefs) {
        this.context = context;
        this.prefs = prefs;
        flashLight = FlashLightController.getInstance(context, handler);
        whiteList = PreferenceLoader.getPreferencesByName("flash_light_white_list");
    }

    public void addNotification(StatusBarNotification notification, NotificationListenerService.RankingMap ranking) {
        // Reloaded on each notification, so setting and list changes apply to the next one.
        prefs.reload();
        whiteList.reload();
        if (!prefs.getBoolean(ConstUtils.NOTIFICATION_FLASH_LIGHT_OPEN, false)
                || whiteList.getInt(notification.getPackageName(), 0) != 1) {
            return;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (prefs.getBoolean(ConstUtils.NOTIFICATION_FLASH_ONLY_OFF, false) && powerManager.isInteractive()) {
            return;
        }
        flashingKeys.add(notification.getKey());
        flashLight.setOffDelay(prefs.getInt(ConstUtils.NOTIFICATION_FLASH_LIGHT_INTERVAL, 10) * 1000);
        flashLight.scheduleFlash(0, prefs.getBoolean(ConstUtils.NOTIFICATION_FLASH_LIGHT_REPEAT, false) ? -1 : 1, true);
    }

    /**
     * An update blinks only for a notification that has not blinked yet.
     */
    public void updateNotification(StatusBarNotification notification, NotificationListenerService.RankingMap ranking) {
        if (!flashingKeys.contains(notification.getKey())) {
            addNotification(notification, ranking);
        }
    }

    public void removeNotification(String key, NotificationListenerService.RankingMap ranking) {
        // cancelFlashing cancels the pending blink and releases the torch.
        if (flashingKeys.remove(key) && flashingKeys.isEmpty()) {
            flashLight.cancelFlashing();
        }
    }
}
