package com.nortetia.flyme.hook.wallpaper;

/**
 * Broadcast actions by which SystemUI hands notification counts to the launcher.
 */
public class NotifyActions {
    /** One package's count: extras "packageName" (String) and "number" (int). */
    public static final String ACTION_BADGE_UPDATE = "com.nortetia.flyme.action.BADGE_UPDATE";
    /** Every package's count at once: extra "appsNotify", a list of "package:count". */
    public static final String ACTION_BADGE_UPDATE_APPS = "com.nortetia.flyme.action.BADGE_UPDATE_APPS";
}
