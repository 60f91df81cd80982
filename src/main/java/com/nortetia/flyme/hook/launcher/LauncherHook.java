/*
 * Manages the launcher's label color, status-bar color, notification badge counts and a long-press
 * lock. applyHook reads the initial settings, then hooks Launcher.onCreate to sample the
 * wallpaper, register a broadcast receiver and register a ShareManager listener. Later setting
 * changes arrive through onConfigChanged, and wallpaper or badge broadcasts arrive through
 * NotificationReceiver; both recompute labelColor via reloadLabelSettings, which other hooks read
 * through getTextColor, isColorEnabled and getBadgeCount. Separately, long clicks are swallowed
 * while the lock is on, until a quick burst of new intents unlocks them, and onStop blocks them
 * again.
 */
package com.nortetia.flyme.hook.launcher;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.nortetia.flyme.common.reflect.WallpaperLoader;
import com.nortetia.flyme.common.utils.ColorUtils;
import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.StatusBarUtils;
import com.nortetia.flyme.common.utils.StringUtils;
import com.nortetia.flyme.hook.wallpaper.NotifyActions;
import com.nortetia.flyme.xposed.HookEntrance;
import com.nortetia.remote.tools.policy.ShareManager;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LauncherHook implements FlymeLauncherHook.TextColorProvider,
        FlymeLauncherHook.BadgeCounter, ShareManager.ConfigListener, HookEntrance.HookHandler {

    /**
     * Raw color mode: "0" means off, "1" follows the wallpaper, "-1" uses customColor, and a
     * string starting with "#" is parsed as a color.
     */
    private String labelColorSetting;
    private boolean hideLabel;
    private boolean enabled;
    /**
     * Resolved color handed to the label and status-bar code; it is 0 whenever labels are hidden.
     */
    private int labelColor;
    /**
     * 存放角标view
     */
    private ArrayMap<String, WeakReference<View>> labelViews = new ArrayMap<>();

    /**
     * 存放红点数
     */
    private ArrayMap<String, Integer> notifyCounts = new ArrayMap<>();
    private NotificationReceiver receiver = null;
    /**
     * 单色模式下使用的版面颜色
     */
    private int customColor = Color.WHITE;

    /**
     * 跟随壁纸时，的壁纸颜色
     */
    private int wallpaperColor = Color.WHITE;

    /**
     * 屏蔽长按事件,直到快速点击5次解锁,桌面停止后恢复
     */
    private boolean longClickBlocked = true;

    /**
     * Long clicks are blocked only while both this and longClickBlocked are true.
     */
    private boolean lockEnabled = true;
    /**
     * Time and count of recent onNewIntent calls, used to detect the quick burst that unlocks long
     * clicks.
     */
    private long lastNewIntentTime = 0;
    private int newIntentCount = 0;

    /**
     * Does nothing unless the context is an Activity and coloring is enabled.
     */
    private void applyStatusBarColor(Context context) {
        if (context instanceof Activity && isColorEnabled()) {
            ((Activity) context).getWindow().getDecorView().postInvalidate();
            StatusBarUtils.setStatusBarColor(((Activity) context).getWindow(), getStatusBarColor());
        }
    }

    /** The label color, but the wallpaper color in mode 0. */
    private int getStatusBarColor() {
        return labelColor == 0 ? wallpaperColor : labelColor;
    }

    /**
     * Keeps the last successfully parsed "#" color, so a setting that matches no other mode reuses
     * it, starting from white.
     */
    private int parsedLabelColor = Color.WHITE;

    /**
     * Resolution order: hidden labels give 0, then "-1" gives the custom color, "1" gives the
     * wallpaper color, and anything else gives the parsed color. For example, hideLabel false with
     * "#FF0000" yields red with coloring enabled. The setting "0" also reaches the last branch,
     * but enabled is then false.
     */
    private void reloadLabelSettings(Context context, boolean isWallpaperChange) {
        if (labelColorSetting.startsWith("#")) {
            parsedLabelColor = ColorUtils.parseColor(labelColorSetting, Color.WHITE);
        }
        // Hiding labels turns coloring on even when the color setting is "0".
        enabled = hideLabel || !"0".equals(labelColorSetting);
        labelColor = -1;
        if (hideLabel) {
            labelColor = 0;
        } else if ("-1".equals(labelColorSetting)) {
            labelColor = customColor;
        } else if ("1".equals(labelColorSetting)) {
            labelColor = wallpaperColor;
        } else {
            labelColor = parsedLabelColor;
        }

        // The sampling task later calls back into this method with isWallpaperChange false, so it
        // does not start another sample.
        if (isWallpaperChange) {
            try {
                new ColorSampleTask().execute(context);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getTextColor() {
        return labelColor;
    }

    @Override
    public boolean isColorEnabled() {
        return enabled;
    }

    /**
     * Packages with no reported count give 0.
     */
    @Override
    public int getBadgeCount(String packageName) {
        Integer count = notifyCounts.get(packageName);
        if (count == null) {
            count = 0;
        }
        return count;
    }

    @Override
    public String getTargetName() {
        return "com.meizu.flyme.launcher.Launcher";
    }

    /**
     * Each branch recomputes only when the value actually changed. A custom-color change repaints
     * the status bar only while custom mode "-1" is active. The lock key is checked on its own.
     */
    @Override
    public void onConfigChanged(Context context, String key, String value) {
        if (ConstUtils.LAUNCHER_LABEL_HIDE.equals(key)) {
            boolean hide = "1".equals(value);
            if (hideLabel != hide) {
                hideLabel = hide;
                reloadLabelSettings(context, false);
                applyStatusBarColor(context);
            }
        } else if (ConstUtils.LAUNCHER_LABEL_COLOR.equals(key)) {
            // labelColorSetting must already have been set by applyHook, because it is
            // dereferenced here.
            if (!labelColorSetting.equals(value)) {
                labelColorSetting = value;
                reloadLabelSettings(context, false);
                applyStatusBarColor(context);
            }
        } else if (ConstUtils.LAUNCHER_LABEL_CUSTOM_COLOR.equals(key)) {
            int newColor = ColorUtils.parseColor(value, Color.WHITE);
            if (customColor != newColor) {
                customColor = newColor;
                reloadLabelSettings(context, false);
                if (labelColorSetting.equals("-1")) {
                    applyStatusBarColor(context);
                }
            }
        }
        if (ConstUtils.LAUNCHER_LOCK.equals(key)) {
            lockEnabled = "1".equals(value);
        }
    }

    @Override
    public void applyHook(Class<?> launcher, XC_LoadPackage.LoadPackageParam loadPackageParam, SharedPreferences prefs, Resources res) {
        // These initial reads must happen before any hook fires, because reloadLabelSettings
        // dereferences labelColorSetting.
        hideLabel = prefs.getBoolean(ConstUtils.LAUNCHER_LABEL_HIDE, false);
        labelColorSetting = prefs.getString(ConstUtils.LAUNCHER_LABEL_COLOR, "0");
        lockEnabled = prefs.getBoolean(ConstUtils.LAUNCHER_LOCK, false);
        customColor = ColorUtils.parseColor(prefs.getString(ConstUtils.LAUNCHER_LABEL_CUSTOM_COLOR, null), Color.WHITE);

        XposedHelpers.findAndHookMethod(launcher, "onCreate", Bundle.class, new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam methodHookParam) {
                Activity activity = (Activity) methodHookParam.thisObject;
                reloadLabelSettings(activity, true);
                // The receiver is registered on the Activity. Its wallpaper branch acts only when
                // the context delivered to it is an Activity.
                receiver = new NotificationReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
                filter.addAction(NotifyActions.ACTION_BADGE_UPDATE);
                filter.addAction(NotifyActions.ACTION_BADGE_UPDATE_APPS);
                activity.registerReceiver(receiver, filter);
                ShareManager.getInstance(activity).register(LauncherHook.this);
            }
        });

        // prefs must be an XSharedPreferences, or this cast throws.
        XposedHelpers.findAndHookMethod(launcher, "onResume", new WallpaperRefreshHook((XSharedPreferences) prefs));

        // These hooks are on Activity.class, so they affect every activity in the process. While
        // coloring is on, the boolean overload is skipped and the computed color is applied
        // instead.
        XposedHelpers.findAndHookMethod(Activity.class, "setStatusBarDarkIcon", boolean.class, new XC_MethodHook() {
            protected void beforeHookedMethod(MethodHookParam param) {
                if (isColorEnabled()) {
                    Activity activity = (Activity) param.thisObject;
                    StatusBarUtils.setStatusBarColor(activity.getWindow(), getStatusBarColor());
                    param.setResult(null);
                }
            }
        });

        // The int overload runs normally, but its color argument is replaced with the computed
        // status-bar color.
        XposedHelpers.findAndHookMethod(Activity.class, "setStatusBarDarkIcon", int.class, new XC_MethodHook() {
            protected void beforeHookedMethod(MethodHookParam param) {
                if (isColorEnabled()) {
                    param.args[0] = getStatusBarColor();
                }
            }
        });


        //屏蔽长按桌面功能
        XposedHelpers.findAndHookMethod(launcher, "onLongClick", View.class, new XC_MethodHook() {
            // Returning false reports the long click as unhandled, and the launcher's own handler
            // is skipped.
            protected void beforeHookedMethod(MethodHookParam methodHookParam) {
                if (longClickBlocked && lockEnabled) {
                    methodHookParam.setResult(false);
                }
            }
        });
        /**
         * 桌面锁处理,快速点击5次后解锁
         */
        XposedHelpers.findAndHookMethod(launcher, "onNewIntent", Intent.class, new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam methodHookParam) {
                // An intent within 300 ms of the previous one adds one, and a slower one resets
                // the count to 0. So six intents, each within 300 ms of the last, make five
                // increments and unlock. The toast appears only if long clicks were actually
                // blocked.
                if ((System.currentTimeMillis() - lastNewIntentTime) < 300) {
                    newIntentCount++;
                    if ((newIntentCount % 5) == 0) {
                        newIntentCount = 0;
                        if (longClickBlocked && lockEnabled) {
                            longClickBlocked = false;
                            Toast.makeText((Context) methodHookParam.thisObject, "桌面已经解锁", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    newIntentCount = 0;
                }
                lastNewIntentTime = System.currentTimeMillis();
            }
        });

        /**
         * 桌面停止后，恢复屏蔽
         */
        XposedHelpers.findAndHookMethod(launcher, "onStop", new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam methodHookParam) {
                // Long clicks are blocked again each time the launcher stops, whatever the unlock
                // state.
                longClickBlocked = true;
            }
        });
    }

    @Override
    public void updateBadge(String key, View textView) {
        // A weak reference lets a discarded view be collected; a later update for the same key
        // replaces the entry.
        labelViews.put(key, new WeakReference<View>(textView));
    }

    /**
     * Handles three actions: a wallpaper change resamples colors, a full badge list replaces all
     * counts, and a single badge update changes one count and redraws its view.
     */
    public class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_WALLPAPER_CHANGED)) {
                if (context instanceof Activity) {
                    reloadLabelSettings(context, true);
                }
            } else if (action.equals(NotifyActions.ACTION_BADGE_UPDATE_APPS)) {
                // All counts are cleared even when the list extra is absent. Entries have the form
                // "package:count": for example, "com.a:3" stores 3. Entries that do not split into
                // exactly two parts are skipped, and unparsable counts become 0.
                notifyCounts.clear();
                ArrayList<String> appsNotify = intent.getStringArrayListExtra("appsNotify");
                if (appsNotify != null && appsNotify.size() > 0) {
                    for (String data : appsNotify) {
                        String[] keyValue = data.split(":");
                        if (keyValue.length == 2) {
                            notifyCounts.put(keyValue[0], StringUtils.parseInt(keyValue[1], 0));
                        }
                    }
                }
            } else if (action.equals(NotifyActions.ACTION_BADGE_UPDATE)) {
                String packageName = intent.getStringExtra("packageName");
                int number = intent.getIntExtra("number", 0);
                notifyCounts.put(packageName, number);

                // The stored view is redrawn only if it has not been collected; otherwise only the
                // count changes.
                if (labelViews.containsKey(packageName)) {
                    WeakReference<View> viewWeakReference = labelViews.get(packageName);
                    if (viewWeakReference.get() != null) {
                        viewWeakReference.get().getRootView().postInvalidate();
                        viewWeakReference.get().requestLayout();
                        viewWeakReference.get().postInvalidate();
                    } else {
                        Log.d("fuck", "textView is null");
                    }
                }
            }
        }
    }

    /**
     * 通过计算壁纸色值，来决定桌面图标文字的颜色
     */
    class ColorSampleTask extends AsyncTask<Context, View, Object> {
        /** The sampled context; the decor view's own context need not be the Activity. */
        private Context context;

        /**
         * Runs on the main thread, so view and status-bar updates happen here rather than in
         * doInBackground.
         */
        @Override
        protected void onProgressUpdate(View... values) {
            refreshLauncherViews(values);
        }

        @Override
        protected String doInBackground(Context... params) {
            return sampleWallpaperColor(params);
        }

        protected String sampleWallpaperColor(Context... params) {
            context = params[0];
            try {
                Bitmap wallpaper = WallpaperLoader.loadWallpaper(params[0]);
                //sample top 75 px
                wallpaperColor = ColorUtils.averageColor(wallpaper, 0, 0, wallpaper.getWidth(), 75);
                // Averages the top 75 px of the wallpaper, then picks black text over a near-white
                // band and white text otherwise.
                wallpaperColor = ColorUtils.isNearWhite(wallpaperColor, 75) ? Color.BLACK : Color.WHITE;
                // Only an Activity provides a decor view. Without one, refreshLauncherViews
                // receives no values and does nothing.
                if (params[0] instanceof Activity) {
                    publishProgress(((Activity) params[0]).getWindow().getDecorView());
                } else {
                    publishProgress();
                }
            } catch (Throwable e) {
                // Any failure is logged and skips the refresh, leaving the earlier label color in
                // place.
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Recomputes labels using the freshly sampled wallpaperColor, then repaints the status bar
         * through the context saved during sampling.
         */
        protected void refreshLauncherViews(View[] values) {
            if (values != null && values.length > 0) {
                View decorView = values[0];
                reloadLabelSettings(decorView.getContext(), false);
                applyStatusBarColor(context);
            }
        }
    }

}
