/*
 * Customizes the SystemUI phone status bar and the way it handles notifications, using Xposed
 * hooks on PhoneStatusBar and a few related classes. applyHook reads every setting once into
 * instance fields. It then builds a listener that updates those fields and pushes each change to
 * the two static bar handlers, and finally installs the hooks. The makeStatusBarView hook creates
 * the home and keyguard handlers, applies the stored settings to them and registers the listener.
 * Notification hooks read per-package preference files, reloaded on each use, to intercept
 * notifications, force or suppress heads-up, keep notifications on the keyguard, count badges,
 * feed the flash light notifier and hide icons.
 */
package com.nortetia.flyme.hook.statusbar;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.ArrayMap;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nortetia.flyme.common.reflect.BaseResourceUtils;
import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.StringUtils;
import com.nortetia.flyme.hook.systemui.HookLoader;
import com.nortetia.flyme.hook.systemui.PreferenceLoader;
import com.nortetia.flyme.hook.systemui.StatusBarViews;
import com.nortetia.flyme.hook.wallpaper.BadgeCounter;
import com.nortetia.flyme.hook.wallpaper.FlashLightNotifier;
import com.nortetia.flyme.hook.wallpaper.NotificationUtils;
import com.nortetia.flyme.xposed.HookEntrance;
import com.nortetia.remote.tools.policy.ShareManager;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Implements ThemeRefreshListener so that a theme font refresh restyles both bars. Implements
 * HookHandler so the loader can get the target class name and call applyHook with the SystemUI
 * class loader and preferences.
 */
public class StatusBarHook implements ThemeFontHook.ThemeRefreshListener, HookEntrance.HookHandler {

    /**
     * Maps each icon-hiding preference key to whether that icon is currently hidden. The map is
     * static, so every instance shares it, and the icon hook reads it on each addIcon and
     * updateIcon call.
     */
    private static ArrayMap<String, Boolean> iconHidden = new ArrayMap<>();

    /**
     * Maps the same preference keys to a status bar slot name, or to "slot:resource suffix" when
     * only one drawable in a slot should be hidden. Must cover every key of iconHidden.
     */
    private static ArrayMap<String, String> iconNames = new ArrayMap<>();

    /**
     * Set only by the makeStatusBarView hook and null before that; onThemeFontRefreshed and
     * onConfigurationChanged check for null before using it.
     */
    public static StatusBarController barHandler;
    /**
     * Wraps the LinearLayout inside the keyguard status bar; it is created in the same hook as
     * barHandler and is null until then.
     */
    public static KeyguardStatusBarAdjuster keyguardBarHandler;

    static {
        // Plain values must equal the slot string passed to addIcon or updateIcon. Values with a
        // colon apply only when the icon's resource name ends with the part after the colon, so
        // the silent and vibrate icons of the "volume" slot can be hidden independently.
        iconNames.put(ConstUtils.STATUS_BAR_HIDE_BLUETOOTH, "bluetooth");
        iconNames.put(ConstUtils.STATUS_BAR_HIDE_SILENT, "volume:mz_stat_sys_ringer_silent");
        iconNames.put(ConstUtils.STATUS_BAR_HIDE_VIBRATE, "volume:stat_sys_ringer_vibrate");
        iconNames.put(ConstUtils.STATUS_BAR_HIDE_ALARM, "alarm_clock");
        iconNames.put(ConstUtils.STATUS_BAR_HIDE_GPS, "location");
        iconNames.put(ConstUtils.STATUS_BAR_HIDE_VPN, "vpn");
        iconNames.put(ConstUtils.STATUS_BAR_HIDE_SPEAKERPHONE, "speakerphone");
        iconNames.put(ConstUtils.STATUS_BAR_HIDE_KEYBOARD, "ime");
        iconNames.put(ConstUtils.STATUS_BAR_HIDE_HEADSET, "headset");

        // Every key starts visible. applyHook and the listener only read or write keys already
        // present here, so a key missing from this block would never be loaded.
        iconHidden.put(ConstUtils.STATUS_BAR_HIDE_BLUETOOTH, false);
        iconHidden.put(ConstUtils.STATUS_BAR_HIDE_SILENT, false);
        iconHidden.put(ConstUtils.STATUS_BAR_HIDE_VIBRATE, false);
        iconHidden.put(ConstUtils.STATUS_BAR_HIDE_ALARM, false);
        iconHidden.put(ConstUtils.STATUS_BAR_HIDE_GPS, false);
        iconHidden.put(ConstUtils.STATUS_BAR_HIDE_VPN, false);
        iconHidden.put(ConstUtils.STATUS_BAR_HIDE_SPEAKERPHONE, false);
        iconHidden.put(ConstUtils.STATUS_BAR_HIDE_KEYBOARD, false);
        iconHidden.put(ConstUtils.STATUS_BAR_HIDE_HEADSET, false);

    }

    /**
     * Created in the PhoneStatusBarView onAttachedToWindow hook; the notification hooks skip it
     * while it is still null.
     */
    private FlashLightNotifier flashLightNotifier;

    /**
     * The same object applyHook receives, cast so it can be reloaded before settings are read
     * again in makeStatusBarView.
     */
    private XSharedPreferences prefs;

    private BadgeCounter badgeCounter;

    private boolean launcherShowBadges = false;
    private XSharedPreferences badgeWhiteList;

    private boolean headsUpForcedOpen = false;
    private boolean headsUpHorizontalHide = false;
    private boolean headsUpFullScreenHide = false;
    private XSharedPreferences headsUpWhiteList;
    /**
     * A value of -1 means SystemUI keeps its own heads-up decay; any other value is written into
     * mHeadsUpNotificationDecay.
     */
    private int headsUpDecayMsValue;

    /**
     * -1 until SystemUI's decay has been read. decayDirty starts as true so the first
     * resetHeadsUpDecayTimer call writes the configured decay.
     */
    private int originalDecayMs = -1;
    private boolean decayDirty = true;
    private boolean keyguardNotificationForcedOpen;
    private boolean leftBack;
    private boolean rightMenu;
    private boolean keyguardStatusBarChange;
    private XSharedPreferences keyguardWhiteList;
    private int clockPosition;
    private boolean notificationIconRight;
    private boolean batteryPercentLeft;
    private boolean connectionRateLeft;
    private boolean signalClusterLeft;
    private boolean showCarrierLabel;
    private String boldFontLabels;
    private String italicFontLabels;
    private boolean reducePadding;
    private int textFontSize;
    private boolean hideBatteryIcon;
    private boolean hideClock;
    /**
     * applyHook clamps both scales to the range 0.5 to 1.0; 1.0 leaves the bar at full size.
     */
    private float homeScale = 1.0f;
    private float keyguardScale = 1.0f;
    private int homePosition = 0;
    private int keyguardPosition = 0;
    private int overallLayout;

    private XSharedPreferences interceptWhiteList;
    private XSharedPreferences interceptBlackList;
    /**
     * 0 turns interception off, 1 clears the intercept flag on every notification, and 2 uses the
     * two per-package lists.
     */
    private int interceptionType;

    private XSharedPreferences hideIconPrefs;
    /**
     * Default state for packages that have no entry in hideIconPrefs: 1 hides icons of
     * non-clearable notifications, 2 hides all of them, and 0 hides none.
     */
    private int hideIconType = 0;
    private boolean hideIconOpen = false;

    private boolean keyguardHideCarrier;

    /**
     * Reapplies bold, italic and size settings after a theme font refresh; either handler may not
     * exist yet, so each one is checked.
     */
    @Override
    public void onThemeFontRefreshed() {
        if (barHandler != null) {
            barHandler.applyStyleToTextViews(boldFontLabels, italicFontLabels, textFontSize);
        }
        if (keyguardBarHandler != null) {
            keyguardBarHandler.applyStyleToTextViews(boldFontLabels, italicFontLabels, textFontSize);
        }
    }

    /**
     * Edits the boolean "intercept" field of the object held in the notification's "filter" field.
     * With type 1 every notification gets intercept=false. With type 2 a package whose white-list
     * value is 1 gets false, and one whose black-list value is 1 gets true. Because the block
     * write comes second, a package listed in both ends up intercepted. Nothing changes when the
     * filter is null or the type is 0 or unknown.
     */
    private void applyInterception(StatusBarNotification sbn) {
        Object ranking = XposedHelpers.getObjectField(sbn, "filter");
        if (ranking != null && interceptionType != 0) {
            boolean intercept;
            boolean block;
            if (interceptionType == 1) {
                intercept = true;
                block = false;
            } else if (interceptionType == 2) {
                // Both lists are reloaded on every notification so edits made in the settings app
                // take effect without restarting SystemUI.
                interceptWhiteList.reload();
                interceptBlackList.reload();
                intercept = interceptWhiteList.getInt(sbn.getPackageName(), 0) == 1;
                block = interceptBlackList.getInt(sbn.getPackageName(), 0) == 1;
            } else {
                intercept = false;
                block = false;
            }
            if (intercept) {
                XposedHelpers.setBooleanField(ranking, "intercept", false);
            }
            if (block) {
                XposedHelpers.setBooleanField(ranking, "intercept", true);
            }
        }
    }

    /**
     * Returns the layout-based handler when the panel contains a view with SystemUI's "left_icons"
     * id, and the plain controller otherwise. An id of 0 or any exception during the lookup also
     * falls back to the plain controller.
     */
    protected StatusBarController createStatusBarHandler(ViewGroup panel) {
        try {
            int res = panel.getResources().getIdentifier("left_icons", "id", ConstUtils.SYSTEM_UI_PACKAGE_NAME);
            if(res != 0 && panel.findViewById(res) != null) return new StatusBarLayoutHook(panel);
        }catch (Throwable t) {
            t.printStackTrace();
        }
        return new StatusBarController(panel);
    }

    /**
     * Built in applyHook and registered only in the makeStatusBarView hook, after which it
     * receives single setting changes.
     */
    private ShareManager.ConfigListener prefListener;

    @Override
    public String getTargetName() {
        // Hooks the PhoneStatusBar class under SystemUI's phone package prefix.
        return HookLoader.systemUiPhonePrefix + "PhoneStatusBar";
    }

    @Override
    public void applyHook(Class<?> target, XC_LoadPackage.LoadPackageParam loadPackageParam, SharedPreferences prefs, Resources resources) {
        this.prefs = (XSharedPreferences) prefs;
        // Reloads before reading so the fields reflect the latest saved file, not a cached copy.
        this.prefs.reload();

        // Only keys already in iconHidden are looked up; a missing preference counts as not
        // hidden.
        for (String key : iconHidden.keySet()) {
            boolean checked = prefs.getBoolean(key, false);
            iconHidden.put(key, checked);
        }

        // The font hook is given no target class and calls back onThemeFontRefreshed on this
        // object.
        ThemeFontHook themeFontHook = new ThemeFontHook();
        themeFontHook.setListener(this);
        themeFontHook.applyHook(null, loadPackageParam, prefs, resources);


        // Each list is its own preference file, keyed by package name with an int state. The hooks
        // below reload a list before each lookup.
        badgeWhiteList = PreferenceLoader.getPreferencesByName("app_badges_white_list");
        headsUpWhiteList = PreferenceLoader.getPreferencesByName("heads_up_white_list");
        hideIconPrefs = PreferenceLoader.getPreferencesByName("app_hide_notification_icon");
        keyguardWhiteList = PreferenceLoader.getPreferencesByName("keyguard_notification_white_list");
        interceptWhiteList = PreferenceLoader.getPreferencesByName("notification_interception_white_list");
        interceptBlackList = PreferenceLoader.getPreferencesByName("notification_interception_black_list");

        keyguardNotificationForcedOpen = prefs.getBoolean(ConstUtils.KEYGUARD_NOTIFICATION_FORCED_OPEN, false);
        // List-type settings are stored as strings and parsed into ints with the given default,
        // here 0 for the hide-icon type.
        hideIconType = StringUtils.parseInt(prefs.getString(ConstUtils.NOTIFICATION_HIDE_ICON_TYPE, null), 0);
        hideIconOpen = prefs.getBoolean(ConstUtils.NOTIFICATION_HIDE_ICON_OPEN, false);

        badgeCounter = new BadgeCounter();

        leftBack = prefs.getBoolean(ConstUtils.SB_LEFT_BACK, false);
        rightMenu = prefs.getBoolean(ConstUtils.SB_RIGHT_MENU, false);
        headsUpHorizontalHide = prefs.getBoolean(ConstUtils.HEADS_UP_HORIZONTAL_HIDE, false);
        headsUpFullScreenHide = prefs.getBoolean(ConstUtils.HEADS_UP_FULL_SCREEN_HIDE, false);
        headsUpForcedOpen = prefs.getBoolean(ConstUtils.HEADS_UP_FORCED_OPEN, false);
        launcherShowBadges = prefs.getBoolean(ConstUtils.LAUNCHER_SHOW_BADGES, false);

        // Uses -1 as the default for the heads-up decay, which the decay hooks treat as leaving
        // SystemUI's value in place.
        headsUpDecayMsValue = StringUtils.parseInt(prefs.getString(ConstUtils.HEADS_UP_DECAY_MS, null), -1);

        overallLayout = StringUtils.parseInt(prefs.getString(ConstUtils.STATUS_BAR_OVERALL_LAYOUT, null), 0);

        clockPosition = StringUtils.parseInt(prefs.getString(ConstUtils.STATUS_BAR_CLOCK_POSITION, null), 0);
        notificationIconRight = prefs.getBoolean(ConstUtils.STATUS_BAR_NOTIFICATION_ICON_RIGHT, false);
        batteryPercentLeft = prefs.getBoolean(ConstUtils.STATUS_BAR_BATTERY_PERCENT_LEFT, false);
        connectionRateLeft = prefs.getBoolean(ConstUtils.STATUS_BAR_CONNECTION_RATE_LEFT, false);
        signalClusterLeft = prefs.getBoolean(ConstUtils.STATUS_BAR_SIGNAL_CLUSTER_LEFT, false);
        // Unlike the other switches, the keyguard custom state defaults to enabled.
        keyguardStatusBarChange = prefs.getBoolean(ConstUtils.KEYGUARD_STATUS_BAR_CHANGE, true);
        showCarrierLabel = prefs.getBoolean(ConstUtils.STATUS_BAR_SHOW_CARRIER_LABEL, false);
        keyguardHideCarrier = prefs.getBoolean(ConstUtils.KEYGUARD_STATUS_BAR_HIDE_CARRIER, false);
        Set<String> stringSet = prefs.getStringSet(ConstUtils.STATUS_BAR_BOLD_FONT_LABELS, null);
        hideBatteryIcon = prefs.getBoolean(ConstUtils.STATUS_BAR_HIDE_BATTERY_ICON, false);
        hideClock = prefs.getBoolean(ConstUtils.STATUS_BAR_HIDE_CLOCK, false);

        // The stored set is flattened into one comma-separated string, for example
        // {"clock","carrier"} becomes "clock,carrier" in set order. It stays null when nothing is
        // stored.
        boldFontLabels = stringSet != null ? StringUtils.join(stringSet.toArray(), ",") : null;

        stringSet = prefs.getStringSet(ConstUtils.STATUS_BAR_ITALIC_FONT_LABELS, null);
        italicFontLabels = stringSet != null ? StringUtils.join(stringSet.toArray(), ",") : null;
        reducePadding = prefs.getBoolean(ConstUtils.STATUS_BAR_REDUCE_PADDING, false);
        // Font size defaults to 100, the same default the listener uses when a new value cannot be
        // parsed.
        textFontSize = prefs.getInt(ConstUtils.STATUS_BAR_TEXT_FONT_SIZE, 100);
        // Scales are stored in thousandths: 750 gives 0.75, 300 gives 0.3 and is raised to 0.5,
        // and 1200 gives 1.2 and is lowered to 1.0.
        homeScale = prefs.getInt(ConstUtils.HOME_STATUS_BAR_SCALE, 1000) / 1000f;
        homeScale = homeScale < 0.5f ? 0.5f : homeScale;
        homeScale = homeScale > 1.0f ? 1.0f : homeScale;
        keyguardScale = prefs.getInt(ConstUtils.KEYGUARD_STATUS_BAR_SCALE, 1000) / 1000f;
        keyguardScale = keyguardScale < 0.5f ? 0.5f : keyguardScale;
        keyguardScale = keyguardScale > 1.0f ? 1.0f : keyguardScale;
        homePosition = StringUtils.parseInt(prefs.getString(ConstUtils.HOME_STATUS_BAR_POSITION, null), 0);
        keyguardPosition = StringUtils.parseInt(prefs.getString(ConstUtils.KEYGUARD_STATUS_BAR_POSITION, null), 0);

        interceptionType = StringUtils.parseInt(prefs.getString(ConstUtils.NOTIFICATION_INTERCEPTION_TYPE, null), 0);

        // Applies a single changed setting. Values arrive as strings. barHandler and
        // keyguardBarHandler are used without null checks; both are assigned in the
        // makeStatusBarView hook, which also registers this listener.
        prefListener = new ShareManager.ConfigListener() {
            @Override
            public void onConfigChanged(Context context, String name, String value) {
                // Switch values arrive as "1" for on; any other string, including null, counts as
                // off.
                boolean checked = "1".equals(value);
                boolean needRefreshPaddings = false;
                // Interception type is handled alone. Every other name goes through the checks
                // below, which compare the name against each key in turn.
                if (ConstUtils.NOTIFICATION_INTERCEPTION_TYPE.equals(name)) {
                    interceptionType = StringUtils.parseInt(value, 0);
                } else {
                    // A scale of "800" becomes 0.8. The bar is rescaled only when the value
                    // actually changes, and the current position is passed along with it.
                    if (ConstUtils.HOME_STATUS_BAR_SCALE.equals(name)) {
                        float scale = StringUtils.parseInt(value, 1000) / 1000f;
                        if (scale != homeScale) {
                            homeScale = scale;
                            barHandler.applyScale(homeScale, homePosition);
                        }
                    }
                    if (ConstUtils.KEYGUARD_STATUS_BAR_SCALE.equals(name)) {
                        float scale = StringUtils.parseInt(value, 1000) / 1000f;
                        if (scale != keyguardScale) {
                            keyguardScale = scale;
                            keyguardBarHandler.applyScale(keyguardScale, keyguardPosition);
                        }
                    }
                    if (ConstUtils.HOME_STATUS_BAR_POSITION.equals(name)) {
                        int position = StringUtils.parseInt(value, 0);
                        if (homePosition != position) {
                            homePosition = position;
                            barHandler.applyScale(homeScale, homePosition);
                        }
                    }
                    if (ConstUtils.KEYGUARD_NOTIFICATION_FORCED_OPEN.equals(name)) {
                        keyguardNotificationForcedOpen = checked;
                    }
                    if (ConstUtils.KEYGUARD_STATUS_BAR_POSITION.equals(name)) {
                        int position = StringUtils.parseInt(value, 0);
                        if (keyguardPosition != position) {
                            keyguardPosition = position;
                            keyguardBarHandler.applyScale(keyguardScale, keyguardPosition);
                        }
                    }
                    // From here an else-if chain handles the remaining keys, so at most one branch
                    // runs per change.
                    if (ConstUtils.NOTIFICATION_HIDE_ICON_TYPE.equals(name)) {
                        hideIconType = StringUtils.parseInt(value, 0);
                    } else if (ConstUtils.NOTIFICATION_HIDE_ICON_OPEN.equals(name)) {
                        hideIconOpen = checked;
                    } else if (iconHidden.containsKey(name)) {
                        iconHidden.put(name, checked);
                    } else if (ConstUtils.HEADS_UP_SNOOZE_MS.equals(name)) {
                        // Snooze length is entered in seconds and written in milliseconds, for
                        // example 60 becomes 60000, into the global heads_up_snooze_length_ms
                        // setting.
                        int ms = StringUtils.parseInt(value, 60) * 1000;
                        Settings.Global.putInt(context.getContentResolver(), "heads_up_snooze_length_ms", ms);
                    } else if (ConstUtils.HEADS_UP_FORCED_OPEN.equals(name)) {
                        headsUpForcedOpen = checked;
                    } else if (ConstUtils.HEADS_UP_HORIZONTAL_HIDE.equals(name)) {
                        headsUpHorizontalHide = checked;
                    } else if (ConstUtils.HEADS_UP_FULL_SCREEN_HIDE.equals(name)) {
                        headsUpFullScreenHide = checked;
                    } else if (ConstUtils.SB_LEFT_BACK.equals(name)) {
                        // Navigation buttons are updated only on a real change, and both flags are
                        // always sent together.
                        if (leftBack != checked) {
                            leftBack = checked;
                            barHandler.setNavButtonsVisible(leftBack, rightMenu);
                        }
                    } else if (ConstUtils.SB_RIGHT_MENU.equals(name)) {
                        if (rightMenu != checked) {
                            rightMenu = checked;
                            barHandler.setNavButtonsVisible(leftBack, rightMenu);
                        }
                    } else if (ConstUtils.HEADS_UP_DECAY_MS.equals(name)) {
                        // An unparseable value keeps the current decay. A real change marks the
                        // decay dirty so the next resetHeadsUpDecayTimer call writes it into
                        // SystemUI.
                        int ms = StringUtils.parseInt(value, headsUpDecayMsValue);
                        if (headsUpDecayMsValue != ms) {
                            decayDirty = true;
                            headsUpDecayMsValue = ms;
                        }
                    } else if (ConstUtils.STATUS_BAR_REDUCE_PADDING.equals(name)) {
                        // Padding, fonts, battery, clock and layout changes are applied to both
                        // bars, but only when the new value differs from the stored one.
                        if (checked != reducePadding) {
                            reducePadding = checked;
                            barHandler.setIconPadding(reducePadding);
                            keyguardBarHandler.setIconPadding(reducePadding);
                        }
                    } else if (ConstUtils.STATUS_BAR_BOLD_FONT_LABELS.equals(name)) {
                        if (!StringUtils.isEqual(value, boldFontLabels, true)) {
                            boldFontLabels = value;
                            barHandler.applyStyleToTextViews(boldFontLabels, italicFontLabels, textFontSize);
                            keyguardBarHandler.applyStyleToTextViews(boldFontLabels, italicFontLabels, textFontSize);
                        }
                    } else if (ConstUtils.STATUS_BAR_ITALIC_FONT_LABELS.equals(name)) {
                        if (!StringUtils.isEqual(value, italicFontLabels, true)) {
                            italicFontLabels = value;
                            barHandler.applyStyleToTextViews(boldFontLabels, italicFontLabels, textFontSize);
                            keyguardBarHandler.applyStyleToTextViews(boldFontLabels, italicFontLabels, textFontSize);
                        }
                    } else if (ConstUtils.STATUS_BAR_TEXT_FONT_SIZE.equals(name)) {
                        int size = StringUtils.parseInt(value, 100);
                        if (textFontSize != size) {
                            textFontSize = size;
                            barHandler.applyStyleToTextViews(boldFontLabels, italicFontLabels, textFontSize);
                            keyguardBarHandler.applyStyleToTextViews(boldFontLabels, italicFontLabels, textFontSize);
                        }
                    } else if (ConstUtils.STATUS_BAR_HIDE_BATTERY_ICON.equals(name)) {
                        if (checked != hideBatteryIcon) {
                            hideBatteryIcon = checked;
                            barHandler.setBatteryHidden(hideBatteryIcon);
                            keyguardBarHandler.setBatteryHidden(hideBatteryIcon);
                        }
                    } else if (ConstUtils.STATUS_BAR_HIDE_CLOCK.equals(name)) {
                        if (checked != hideClock) {
                            hideClock = checked;
                            barHandler.setClockHidden(hideClock);
                            keyguardBarHandler.setClockHidden(hideClock);
                        }
                    } else if (ConstUtils.STATUS_BAR_OVERALL_LAYOUT.equals(name)) {
                        int layout = StringUtils.parseInt(value, 0);
                        if (overallLayout != layout) {
                            overallLayout = layout;
                            barHandler.setMode(overallLayout);
                            keyguardBarHandler.setMode(overallLayout);
                        }
                    } else if (ConstUtils.KEYGUARD_STATUS_BAR_CHANGE.equals(name)) {
                        if (checked != keyguardStatusBarChange) {
                            keyguardStatusBarChange = checked;
                            keyguardBarHandler.setCustomStateEnabled(keyguardStatusBarChange);
                        }
                    } else {
                        // The layout keys below use independent ifs that each set
                        // needRefreshPaddings, so both bars are re-laid out once, after the stored
                        // fields are updated.
                        if (ConstUtils.KEYGUARD_STATUS_BAR_HIDE_CARRIER.equals(name)) {
                            if (checked != keyguardHideCarrier) {
                                keyguardHideCarrier = checked;
                                keyguardBarHandler.setCarrierHidden(keyguardHideCarrier);
                            }
                        }

                        if (ConstUtils.STATUS_BAR_CLOCK_POSITION.equals(name)) {
                            int position = StringUtils.parseInt(value, 0);
                            if (position != clockPosition) {
                                clockPosition = position;
                                needRefreshPaddings = true;
                            }
                        }
                        if (ConstUtils.STATUS_BAR_NOTIFICATION_ICON_RIGHT.equals(name)) {
                            if (checked != notificationIconRight) {
                                notificationIconRight = checked;
                                needRefreshPaddings = true;
                            }
                        }
                        if (ConstUtils.STATUS_BAR_BATTERY_PERCENT_LEFT.equals(name)) {
                            if (checked != batteryPercentLeft) {
                                batteryPercentLeft = checked;
                                needRefreshPaddings = true;
                            }
                        }
                        if (ConstUtils.STATUS_BAR_CONNECTION_RATE_LEFT.equals(name)) {
                            if (checked != connectionRateLeft) {
                                connectionRateLeft = checked;
                                needRefreshPaddings = true;
                            }
                        }
                        if (ConstUtils.STATUS_BAR_SIGNAL_CLUSTER_LEFT.equals(name)) {
                            if (checked != signalClusterLeft) {
                                signalClusterLeft = checked;
                                needRefreshPaddings = true;
                            }
                        }
                        if (ConstUtils.STATUS_BAR_SHOW_CARRIER_LABEL.equals(name)) {
                            if (checked != showCarrierLabel) {
                                showCarrierLabel = checked;
                                needRefreshPaddings = true;
                            }
                        }

                        // The keyguard bar receives !keyguardHideCarrier as its carrier label flag
                        // instead of showCarrierLabel.
                        if (needRefreshPaddings) {
                            barHandler.setState(clockPosition, signalClusterLeft, notificationIconRight, connectionRateLeft, batteryPercentLeft, showCarrierLabel);
                            keyguardBarHandler.setState(clockPosition, signalClusterLeft, notificationIconRight, connectionRateLeft, batteryPercentLeft, !keyguardHideCarrier);
                        }
                    }
                }
            }
        };

        // Runs after SystemUI has built its status bar views, which is the first point where both
        // bar view groups can be read from the PhoneStatusBar fields.
        XposedHelpers.findAndHookMethod(target, "makeStatusBarView", new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam param) {

                // Settings may have changed since applyHook ran, so the file is reloaded here. The
                // fields read earlier are still the ones applied below.
                StatusBarHook.this.prefs.reload();

                ViewGroup statusBarView = (ViewGroup) XposedHelpers.getObjectField(param.thisObject, "mStatusBarView");
                ViewGroup layout = (ViewGroup) XposedHelpers.getObjectField(param.thisObject, "mKeyguardStatusBar");

                // The home handler works on SystemUI's status_bar_contents view, found by resource
                // id in the SystemUI package.
                int resId = statusBarView.getResources().getIdentifier("status_bar_contents", "id", ConstUtils.SYSTEM_UI_PACKAGE_NAME);
                ViewGroup statusBarContents = (ViewGroup) statusBarView.findViewById(resId);

                // Registers the change listener only once barHandler is about to exist, using the
                // status bar context.
                ShareManager.getInstance(statusBarContents.getContext()).register(prefListener);

                barHandler = createStatusBarHandler(statusBarContents);
                // Pushes every stored setting to the new home handler so it matches the
                // preferences before any change arrives.
                barHandler.setMode(overallLayout);

                barHandler.setState(clockPosition, signalClusterLeft, notificationIconRight, connectionRateLeft, batteryPercentLeft, showCarrierLabel);
                barHandler.applyStyleToTextViews(boldFontLabels, italicFontLabels, textFontSize);
                barHandler.setBatteryHidden(hideBatteryIcon);
                barHandler.setClockHidden(hideClock);
                barHandler.setIconPadding(reducePadding);

                barHandler.setNavButtonsVisible(leftBack, rightMenu);

                // The ticker view is given to the handler as its secondary view before the scale
                // and position are applied.
                View mTickerView = (View) XposedHelpers.getObjectField(param.thisObject, "mTickerView");

                barHandler.setSecondaryView(mTickerView);
                barHandler.applyScale(homeScale, homePosition);

                boolean rebuilt = false;
                // The keyguard handler needs a LinearLayout. When the first child is not one, the
                // views of the second child are moved into a new LinearLayout inserted back at
                // index 1, and rebuilt records that this was done.
                Object linearBar = layout.getChildAt(0);
                if (!(linearBar instanceof LinearLayout)) {

                    // move the keyguard bar contents into a new LinearLayout at the same place
                    ViewGroup contents = (ViewGroup) layout.getChildAt(1);
                    List<View> children = new ArrayList<>();
                    for (int i = 0; i < contents.getChildCount(); i++) {
                        children.add(contents.getChildAt(i));
                    }
                    // Children must be detached from the old parent before being added to the new
                    // one, because an Android view may have only one parent.
                    contents.removeAllViews();

                    layout.removeView(contents);

                    // The new container reuses the old container's layout params so it takes the
                    // same place in the keyguard bar.
                    ViewGroup.LayoutParams params = contents.getLayoutParams();

                    LinearLayout linearLayout = new LinearLayout(contents.getContext());
                    linearLayout.setLayoutParams(params);

                    for (View child : children) {
                        linearLayout.addView(child);
                    }

                    layout.addView(linearLayout, 1);

                    linearBar = linearLayout;
                    rebuilt = true;
                }

                // Configures the keyguard handler with the same settings as the home bar, plus its
                // custom-state switch and carrier hiding.
                keyguardBarHandler = new KeyguardStatusBarAdjuster((LinearLayout) linearBar);
                keyguardBarHandler.setAlternateLayout(rebuilt);
                keyguardBarHandler.setMode(overallLayout);
                keyguardBarHandler.setCustomStateEnabled(keyguardStatusBarChange);
                keyguardBarHandler.setState(clockPosition, signalClusterLeft, notificationIconRight, connectionRateLeft, batteryPercentLeft, !keyguardHideCarrier);
                keyguardBarHandler.setCarrierHidden(keyguardHideCarrier);
                keyguardBarHandler.applyStyleToTextViews(boldFontLabels, italicFontLabels, textFontSize);
                keyguardBarHandler.setBatteryHidden(hideBatteryIcon);
                keyguardBarHandler.setClockHidden(hideClock);
                keyguardBarHandler.setIconPadding(reducePadding);
                keyguardBarHandler.applyScale(keyguardScale, keyguardPosition);

                // Adds the battery line view to both the home bar and the keyguard bar.
                StatusBarViews.addBatteryLineView(statusBarView);
                StatusBarViews.addBatteryLineView(layout);
            }
        });

        // Builds a new flash light notifier, bound to the view's context and the main preferences,
        // each time PhoneStatusBarView is attached to a window.
        XposedHelpers.findAndHookMethod(XposedHelpers.findClass(HookLoader.systemUiPhonePrefix + "PhoneStatusBarView", loadPackageParam.classLoader), "onAttachedToWindow", new XC_MethodHook() {
            @Override
            protected void beforeHookedMethod(MethodHookParam param) {
                View statusBarView = (View) param.thisObject;
                flashLightNotifier = new FlashLightNotifier(statusBarView.getContext(), new Handler(), StatusBarHook.this.prefs);
            }
        });

        // Reapplies carrier hiding on the keyguard bar every time showKeyguardClock runs, if that
        // setting is on.
        XposedHelpers.findAndHookMethod(target, "showKeyguardClock", boolean.class, new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam param) {
                if (keyguardHideCarrier) {
                    keyguardBarHandler.setCarrierHidden(true);
                }
            }
        });

        // The before-callback changes the notification ahead of SystemUI's handling, and the
        // after-callback reports it to the badge counter and the flash notifier.
        XposedHelpers.findAndHookMethod(target, "addNotification", StatusBarNotification.class, NotificationListenerService.RankingMap.class, new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam param) {

                StatusBarNotification notification = (StatusBarNotification) param.args[0];
                if (notification == null) {
                    return;
                }
                if (launcherShowBadges) {
                    badgeWhiteList.reload();
                    // The whitelist is keyed by the alias with its process suffix stripped, while
                    // the badge counter receives the alias itself along with the notification key.
                    String pkgAlias = NotificationUtils.resolvePackageAlias(notification.getPackageName());
                    String pkg = NotificationUtils.stripProcessSuffix(pkgAlias);
                    if (badgeWhiteList.getInt(pkg, 0) == 1) {
                        Context context = (Context) XposedHelpers.getObjectField(param.thisObject, "mContext");
                        Notification raw = notification.getNotification();
                        badgeCounter.onNotificationPosted(context, pkgAlias, notification.getKey(), raw);
                    }
                }

                // Only clearable notifications are passed to the flash notifier, together with the
                // ranking map from the second argument.
                if (flashLightNotifier != null && notification.isClearable()) {
                    NotificationListenerService.RankingMap ranking = (NotificationListenerService.RankingMap) param.args[1];
                    flashLightNotifier.addNotification(notification, ranking);
                }
            }

            // Runs interception first, then, for whitelisted keyguard packages, marks the
            // notification before SystemUI processes it.
            @Override
            protected void beforeHookedMethod(MethodHookParam param) {
                StatusBarNotification notification = (StatusBarNotification) param.args[0];
                if (notification == null) {
                    return;
                }

                applyInterception(notification);

                if (keyguardNotificationForcedOpen) {
                    keyguardWhiteList.reload();
                    String pkg = NotificationUtils.stripProcessSuffix(notification.getPackageName());

                    if (keyguardWhiteList.getInt(pkg, 0) == 1) {
                        int count = NotificationUtils.getNotificationCount(pkg, notification.getNotification());
                        // A count of -1 or any positive count ORs bit 0x04000000 into the
                        // notification flags; a count of 0 leaves the flags unchanged.
                        if (count == -1 || count > 0) {
                            notification.getNotification().flags |= 0x04000000;
                        }
                    }
                }
            }
        });

        // Mirrors the addNotification hook for updates, except that the flash notifier receives an
        // update call instead of an add call.
        XposedHelpers.findAndHookMethod(target, "updateNotification", StatusBarNotification.class, NotificationListenerService.RankingMap.class, new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam param) {

                StatusBarNotification notification = (StatusBarNotification) param.args[0];

                if (notification == null) {
                    return;
                }
                if (launcherShowBadges) {
                    badgeWhiteList.reload();
                    String pkgAlias = NotificationUtils.resolvePackageAlias(notification.getPackageName());
                    String pkg = NotificationUtils.stripProcessSuffix(pkgAlias);
                    if (badgeWhiteList.getInt(pkg, 0) == 1) {
                        Context context = (Context) XposedHelpers.getObjectField(param.thisObject, "mContext");
                        Notification raw = notification.getNotification();
                        badgeCounter.onNotificationPosted(context, pkgAlias, notification.getKey(), raw);
                    }
                }

                if (flashLightNotifier != null && notification.isClearable()) {
                    NotificationListenerService.RankingMap ranking = (NotificationListenerService.RankingMap) param.args[1];
                    flashLightNotifier.updateNotification(notification, ranking);
                }
            }

            @Override
            protected void beforeHookedMethod(MethodHookParam param) {
                StatusBarNotification notification = (StatusBarNotification) param.args[0];

                if (notification == null) {
                    return;
                }

                applyInterception(notification);

                if (keyguardNotificationForcedOpen) {
                    keyguardWhiteList.reload();
                    String pkg = NotificationUtils.stripProcessSuffix(notification.getPackageName());

                    if (keyguardWhiteList.getInt(pkg, 0) == 1) {
                        int count = NotificationUtils.getNotificationCount(pkg, notification.getNotification());
                        if (count == -1 || count > 0) {
                            notification.getNotification().flags |= 0x04000000;
                        }
                    }
                }
            }

        });

        // Removal is keyed by notification key only. A null or empty key is skipped, and the badge
        // counter is informed even when launcher badges are off.
        XposedHelpers.findAndHookMethod(target, "removeNotification", String.class, NotificationListenerService.RankingMap.class, new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam param) {
                String key = (String) param.args[0];


                if (StringUtils.isNotEmpty(key)) {

                    Context context = (Context) XposedHelpers.getObjectField(param.thisObject, "mContext");
                    badgeCounter.onNotificationRemoved(context, key);

                    if (flashLightNotifier != null) {
                        NotificationListenerService.RankingMap ranking = (NotificationListenerService.RankingMap) param.args[1];
                        flashLightNotifier.removeNotification(key, ranking);
                    }
                }
            }
        });

        // Runs after SystemUI reacts to a super power save mode change.
        XposedHelpers.findAndHookMethod(target, "updateSuperPowerSaveModeChange", new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam param) {
                // keep both battery views hidden after the power save mode changes
                View mBatteryView = (View) XposedHelpers.getObjectField(param.thisObject, "mBatteryView");
                View mBatteryViewKeyguard = (View) XposedHelpers.getObjectField(param.thisObject, "mBatteryViewKeyguard");
                // Only the home battery view's visibility is checked, but both views are hidden
                // together when the setting is on.
                if (hideBatteryIcon && mBatteryView.getVisibility() == View.VISIBLE) {
                    mBatteryView.setVisibility(View.GONE);
                    mBatteryViewKeyguard.setVisibility(View.GONE);
                }
            }
        });

        // Loaded through SystemUI's class loader so the hooked signatures match the SystemUI
        // methods exactly.
        Class<?> statusBarIconClass = XposedHelpers.findClass("com.android.internal.statusbar.StatusBarIcon", loadPackageParam.classLoader);

        // Shared by addIcon and updateIcon. The first argument is the slot and the last is the
        // icon being shown, which for updateIcon is the new icon.
        XC_MethodHook hook = new XC_MethodHook() {

            @Override
            protected void beforeHookedMethod(MethodHookParam param) {
                String slot = param.args[0].toString();
                Object statusBarIcon = param.args[param.args.length - 1];

                boolean hidden = false;
                // Checks each enabled key in turn. Example: with the silent key enabled and slot
                // "volume", the value "volume:mz_stat_sys_ringer_silent" starts with "volume:", so
                // the icon is hidden only if its resource name ends with
                // mz_stat_sys_ringer_silent.
                for (String item : iconHidden.keySet()) {
                    if (iconHidden.get(item)) {
                        String iconName = iconNames.get(item);
                        if (iconName.equals(slot)) {
                            hidden = true;
                        } else if (iconName.startsWith(slot + ":")) {
                            // "slot:suffix" entries are matched against the icon's resource name
                            Context mContext = (Context) XposedHelpers.getObjectField(param.thisObject, "mContext");

                            String resourceName = iconName.substring(iconName.indexOf(":") + 1);
                            int resId = 0;

                            // Before Android M the icon stores an int iconId. From M on it holds
                            // an Icon object whose getResId is called; if that call fails, resId
                            // stays 0 and this entry does not match.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                resId = XposedHelpers.getIntField(statusBarIcon, "iconId");
                            } else {
                                Object icon = XposedHelpers.getObjectField(statusBarIcon, "icon");
                                try {
                                    resId = (int) XposedHelpers.callMethod(icon, "getResId");
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                            if (resId != 0) {
                                String resName = mContext.getResources().getResourceName(resId);
                                if (resName.endsWith(resourceName)) {
                                    hidden = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                // Marking the icon invisible before the original method runs lets SystemUI add or
                // update it as usual without showing it.
                if (hidden) {
                    XposedHelpers.setBooleanField(statusBarIcon, "visible", false);
                }
            }
        };
        XposedHelpers.findAndHookMethod(target, "addIcon", String.class, int.class, int.class, statusBarIconClass, hook);
        XposedHelpers.findAndHookMethod(target, "updateIcon", String.class, int.class, int.class, statusBarIconClass, statusBarIconClass, hook);

        // BaseStatusBar is the class that declares shouldInterrupt, so this hook goes there rather
        // than on the phone subclass.
        Class<?> baseStatusBarClass = XposedHelpers.findClass(HookLoader.systemUiStatusbarPrefix + "BaseStatusBar", loadPackageParam.classLoader);

        // Checked once: if INotificationManager has getPackageHeadsUpVisibility(String, int),
        // forcing heads-up uses the extras value 2; otherwise it overrides the notification score.
        final boolean headsUpSupported = BaseResourceUtils.hasMethod("android.app.INotificationManager", "getPackageHeadsUpVisibility", String.class, int.class);

        XposedHelpers.findAndHookMethod(baseStatusBarClass, "shouldInterrupt", StatusBarNotification.class, new XC_MethodHook() {

            // -100 means no score was saved. The before-callback resets it, saves the real score
            // when it overrides it, and the after-callback restores that score once SystemUI has
            // decided.
            private int savedScore = -100;

            @Override
            protected void afterHookedMethod(MethodHookParam param) {
                // The score is restored only on the score-override path, leaving the
                // notification's score as it was before the call.
                if (headsUpForcedOpen && !headsUpSupported && savedScore != -100) {
                    StatusBarNotification notification = (StatusBarNotification) param.args[0];

                    try {
                        XposedHelpers.setIntField(notification, "score", savedScore);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void beforeHookedMethod(MethodHookParam param) {
                // Nothing is changed unless forced heads-up is enabled.
                if (headsUpForcedOpen) {
                    savedScore = -100;
                    Context context = (Context) XposedHelpers.getObjectField(param.thisObject, "mContext");
                    boolean isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

                    int mSystemUiVisibility = XposedHelpers.getIntField(param.thisObject, "mSystemUiVisibility");
                    boolean mInFullScreenMode = false;
                    if ((mSystemUiVisibility & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0) {
                        mInFullScreenMode = true;
                    }

                    // Returning false skips SystemUI's decision. Example: in landscape with
                    // horizontal hide on, no notification pops up, whatever its package.
                    if ((isLandscape && headsUpHorizontalHide)
                            || (headsUpFullScreenHide && mInFullScreenMode)) {
                        param.setResult(false);
                        return;
                    }

                    StatusBarNotification notification = (StatusBarNotification) param.args[0];

                    // Non-clearable notifications are left to SystemUI's own decision.
                    if (!notification.isClearable()) {
                        return;
                    }

                    headsUpWhiteList.reload();
                    // A package state of 1 forces heads-up, -1 suppresses it, and 0 leaves the
                    // choice to SystemUI.
                    int state = headsUpWhiteList.getInt(notification.getPackageName(), 0);
                    if (state == 1) {
                        if (headsUpSupported) {
                            notification.getNotification().extras.putInt("headsup", 2);
                        } else {
                            try {
                                // The score is raised to 20 only for the duration of this call;
                                // the after-callback puts the saved value back.
                                savedScore = XposedHelpers.getIntField(notification, "score");
                                XposedHelpers.setIntField(notification, "score", 20);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            // Also sets the extras value 1 and adds default vibration and sound to
                            // the notification.
                            notification.getNotification().extras.putInt("headsup", 1);
                            notification.getNotification().defaults |= Notification.DEFAULT_VIBRATE;
                            notification.getNotification().defaults |= Notification.DEFAULT_SOUND;
                        }
                    } else if (state == -1) {
                        // Suppressed packages never interrupt.
                        param.setResult(false);
                    }
                }
            }
        });

        // A configuration change can rebuild text views, so styles are reapplied on both bars
        // where they exist.
        XposedHelpers.findAndHookMethod(target, "onConfigurationChanged", Configuration.class, new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam param) {
                if (barHandler != null) {
                    barHandler.applyStyleToTextViews(boldFontLabels, italicFontLabels, textFontSize);
                }
                if (keyguardBarHandler != null) {
                    keyguardBarHandler.applyStyleToTextViews(boldFontLabels, italicFontLabels, textFontSize);
                }

                // Records the field's value after SystemUI's own handling as the original. For
                // example, a setting of 5000 then writes 5000, and a setting of -1 writes back the
                // value just read.
                originalDecayMs = XposedHelpers.getIntField(param.thisObject, "mHeadsUpNotificationDecay");
                int decayMs = headsUpDecayMsValue == -1 ? originalDecayMs : headsUpDecayMsValue;
                XposedHelpers.setIntField(param.thisObject, "mHeadsUpNotificationDecay", decayMs);

            }
        });

        // Writes the decay at most once per change: the flag is cleared here and set again only by
        // the listener or the initial field value.
        XposedHelpers.findAndHookMethod(target, "resetHeadsUpDecayTimer", new XC_MethodHook() {
            @Override
            protected void beforeHookedMethod(MethodHookParam param) {
                if (decayDirty) {
                    decayDirty = false;
                    // Before any configuration change SystemUI's own decay is still in place.
                    if (originalDecayMs == -1) {
                        originalDecayMs = XposedHelpers.getIntField(param.thisObject, "mHeadsUpNotificationDecay");
                    }
                    int decayMs = headsUpDecayMsValue == -1 ? originalDecayMs : headsUpDecayMsValue;
                    XposedHelpers.setIntField(param.thisObject, "mHeadsUpNotificationDecay", decayMs);
                }
            }
        });

        // Runs before SystemUI rebuilds the notification icons, so the icons cleared here are
        // never displayed.
        XposedHelpers.findAndHookMethod(target, "updateNotificationIcons", new XC_MethodHook() {

            @Override
            protected void beforeHookedMethod(MethodHookParam param) {
                if (hideIconOpen) {
                    hideIconPrefs.reload();
                    Object mNotificationData = XposedHelpers.getObjectField(param.thisObject, "mNotificationData");
                    List notifications = (List) XposedHelpers.callMethod(mNotificationData, "getActiveNotifications");
                    for (int i = 0; i < notifications.size(); i++) {
                        Object entry = notifications.get(i);
                        StatusBarNotification notification = (StatusBarNotification) XposedHelpers.getObjectField(entry, "notification");
                        // A package without an entry returns -1 and falls back to the global
                        // hideIconType.
                        int state = hideIconPrefs.getInt(notification.getPackageName(), -1);
                        if (state == -1) {
                            state = hideIconType;
                        }
                        if (state != 0) {
                            boolean clear = notification.isClearable();
                            // Example: with state 1, an ongoing (non-clearable) notification loses
                            // its icons while a clearable one keeps them; state 2 hides both.
                            boolean hide = (state == 1 && !clear) || state == 2;
                            if (hide) {
                                // clear the entry's icons so they are not shown
                                SparseArray icons = (SparseArray) XposedHelpers.getObjectField(entry, "icons");
                                icons.clear();
                            }
                        }
                    }
                }
            }
        });
    }
}
