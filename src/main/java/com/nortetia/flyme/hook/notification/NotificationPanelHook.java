/*
 * Hooks SystemUI's notification panel for two independent features, each chosen at hook time: a
 * user image as the panel background, and a replacement color for panel and notification text. For
 * the background, the setBarState hook records the panel's view id so the ScrimController.setBlur
 * hook can find the panel later. Both hooks reload prefs on each call, and both build an
 * OrientationImageDrawable from the portrait and landscape background files. That drawable is
 * cached weakly and rebuilt when either file's modification time changes. For text color,
 * labelColor is computed once in applyHook; when it is not white, several quick-settings and
 * notification-inflation methods are hooked to push it into every TextView under the affected
 * views.
 */
package com.nortetia.flyme.hook.notification;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortetia.flyme.common.utils.ColorUtils;
import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.hook.systemui.HookLoader;
import com.nortetia.flyme.hook.systemui.StatusBarViews;
import com.nortetia.flyme.xposed.HookEntrance;
import com.nortetia.xzgzs.tools.controls.OrientationImageDrawable;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.io.File;
import java.lang.ref.WeakReference;

public class NotificationPanelHook implements HookEntrance.HookHandler {
  protected XSharedPreferences prefs;
  /**
   * Modification times of the files the cached drawable was built from; 0 stands for a missing
   * file, as File.lastModified() returns for one.
   */
  private long lastBackgroundModified = 0;
  private long lastLandscapeModified = 0;

  protected int backgroundAlpha;
  protected boolean closeBlur;
  /**
   * Id of the NotificationPanelView, set by the setBarState hook; while it is 0 the setBlur hook
   * does nothing.
   */
  protected int panelViewId = 0;

  private String labelColorSetting = null;
  private int customLabelColor = Color.WHITE;
  /**
   * Starts as white and stays white for settings "0" and "1", which is what keeps the recolor
   * hooks from being installed.
   */
  private int labelColor = Color.WHITE;

  /**
   * Held weakly so the drawable can be collected; getBlurDrawable rebuilds it when get() returns
   * null.
   */
  private WeakReference<OrientationImageDrawable> cachedDrawable;

  /**
   * Maps the label setting onto labelColor: "-1" takes customLabelColor, any string other than "0"
   * and "1" is parsed with white as the fallback, and "0" or "1" leave labelColor unchanged.
   */
  private void updateLabelColor() {
    if ("0".equals(labelColorSetting) || "1".equals(labelColorSetting)) {
      // 不改变颜色
    } else if (labelColorSetting.equals("-1")) {
      // 自定义颜色
      labelColor = customLabelColor;
    } else {
      labelColor = ColorUtils.parseColor(labelColorSetting, Color.WHITE);
    }
  }

  /**
   * Walks the tree depth-first and sets the text color of every TextView at any depth; views that
   * are neither a ViewGroup nor a TextView are skipped.
   */
  private static void recolorTextViews(ViewGroup layout, int color) {
    for (int i = 0, count = layout.getChildCount(); i < count; ++i) {
      View v = layout.getChildAt(i);
      if (v instanceof ViewGroup) {
        recolorTextViews((ViewGroup) v, color);
      } else if (v instanceof TextView) {
        ((TextView) v).setTextColor(color);
      }
    }
  }

  /**
   * Looks up the SystemUI id for the given resource name and recolors the text under that view,
   * which must exist under the panel as a ViewGroup.
   */
  private static void recolorNamedView(ViewGroup panel, String name, int color) {
    Resources res = panel.getResources();
    ViewGroup view = (ViewGroup) panel.findViewById(StatusBarViews.getViewId(res, ConstUtils.SYSTEM_UI_PACKAGE_NAME, name));
    recolorTextViews(view, color);
  }

  /**
   * The plain background file is the portrait image and the landscape file is the landscape image.
   * Returns null and clears the cache when the plain background is missing. The drawable is held
   * only weakly, so it is rebuilt once collected.
   */
  private OrientationImageDrawable loadBlurDrawable(Resources res) {
    File background = FileUtils.getNotificationBackground(null, false);
    OrientationImageDrawable drawable = null;
    // Reset first so that a missing background leaves 0 recorded.
    lastBackgroundModified = 0;
    if (background.exists()) {
      lastBackgroundModified = background.lastModified();
      drawable = new OrientationImageDrawable(res);

      drawable.setPortraitFile(background);

      File landscape = FileUtils.getNotificationBackground(null, true);
      lastLandscapeModified = 0;
      if (landscape.exists()) {
        lastLandscapeModified = landscape.lastModified();
        drawable.setLandscapeFile(landscape);
      }

      cachedDrawable = new WeakReference<>(drawable);
    } else {
      // With no portrait file nothing is cached, so the next call tries to load again.
      cachedDrawable = null;
    }

    return drawable;
  }

  protected OrientationImageDrawable getBlurDrawable(Resources res, boolean portrait) {
    OrientationImageDrawable drawable = null;

    // The cache is reused only for portrait requests and only while both files keep their recorded
    // modification times. File.lastModified() is 0 for a missing file, so an absent landscape file
    // matches a stored 0.
    if (portrait && cachedDrawable != null && (drawable = cachedDrawable.get()) != null) {
      File background = FileUtils.getNotificationBackground(null, false);
      File landscape = FileUtils.getNotificationBackground(null, true);

      // 检查文件是否被修改
      if (lastBackgroundModified != background.lastModified() || lastLandscapeModified != landscape.lastModified()) {
        // Dropping the cached drawable forces a reload below, which also records the new
        // timestamps.
        drawable = null;
      }
    }

    // Reached for landscape requests, an empty or collected cache, or changed files;
    // loadBlurDrawable replaces the cache each time.
    if (drawable == null) {
      drawable = loadBlurDrawable(res);
    }

    return drawable;
  }

  @Override
  public String getTargetName() {
    return HookLoader.systemUiPhonePrefix + "NotificationPanelView";
  }

  /** Reads the background alpha (0..255, default 255) and the close-blur switch from prefs. */
  protected void readBackgroundSettings() {
    backgroundAlpha = prefs.getInt(ConstUtils.NOTIFICATION_BACKGROUND_ALPHA, 0xFF);
    closeBlur = prefs.getBoolean(ConstUtils.NOTIFICATION_CLOSE_BLUR, false);
  }

  /**
   * Installs the background hooks; settings are read now and read again on every setBlur and
   * setBarState call.
   */
  protected void hookScrimController(Class<?> hookClass, XC_LoadPackage.LoadPackageParam lpparam) {
    readBackgroundSettings();

    Class<?> scrimControllerClass = XposedHelpers.findClass(HookLoader.systemUiPhonePrefix + "ScrimController", lpparam.classLoader);
    XposedHelpers.findAndHookMethod(scrimControllerClass, "setBlur", boolean.class, new XC_MethodHook() {
      @Override
      protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
        if (panelViewId != 0) {
          // NotificationPanelView id 有效时

          prefs.reload();
          // XSharedPreferences.reload rereads the preference file, so changes made while SystemUI
          // runs take effect on the next call.
          readBackgroundSettings();

          boolean enable = (boolean) param.args[0];

          View scrimBehind = (View) XposedHelpers.getObjectField(param.thisObject, "mScrimBehind");
          // The panel is found through the scrim view's root, using the id saved by the
          // setBarState hook.
          View panelView = scrimBehind.getRootView().findViewById(panelViewId);

          if (enable) {
            // 仅在状态栏状态为 0 时设置 Drawable
            int state = XposedHelpers.getIntField(panelView, "mStatusBarState");
            if (state == 0) {
              // Unlike the setBarState hook, this path applies the drawable even when
              // backgroundAlpha is 0.
              OrientationImageDrawable drawable = getBlurDrawable(scrimBehind.getResources(), true);
              if (drawable != null) {
                drawable.setAlpha(backgroundAlpha);
                panelView.setBackground(drawable);

                // 禁用模糊
                if (closeBlur) {
                  // Setting a result in a before-hook skips the original setBlur, so blur is
                  // suppressed only when a background drawable was actually set.
                  param.setResult(null);
                }
              }
            } else {
              // Other bar states get no background.
              panelView.setBackground(null);
            }
          } else {
            // Turning blur off also removes the background.
            panelView.setBackground(null);
          }
        }
      }
    });

    XposedHelpers.findAndHookMethod(hookClass, "setBarState", int.class, boolean.class, boolean.class, new XC_MethodHook() {
      @Override
      protected void afterHookedMethod(MethodHookParam param) throws Throwable {
        prefs.reload();
        readBackgroundSettings();

        int state = (int) param.args[0];
        View view = (View) param.thisObject;

        // Recorded here because the setBlur hook runs on the ScrimController and has no direct
        // reference to the panel.
        panelViewId = view.getId();

        if (state != 0) {
          view.setBackground(null);
        } else {
          // With alpha 0 in bar state 0, the background is left as it was rather than cleared.
          if (backgroundAlpha != 0) {
            OrientationImageDrawable drawable = getBlurDrawable(view.getResources(), true);
            if (drawable != null) {
              drawable.setAlpha(backgroundAlpha);
              view.setBackground(drawable);
            }
          }
        }
      }
    });
  }

  @Override
  public void applyHook(Class<?> hookClass, XC_LoadPackage.LoadPackageParam lpparam, SharedPreferences prefs, Resources res) {
    // The cast requires the prefs passed in to be an XSharedPreferences, since the hooks call
    // reload().
    this.prefs = (XSharedPreferences) prefs;

    // Read once at hook time; changing this option later does not add or remove the background
    // hooks.
    if (this.prefs.getBoolean(ConstUtils.NOTIFICATION_BACKGROUND_OPEN, false)) {
      // Errors are logged so a failure here does not stop the label-color hooks below from being
      // installed.
      try {
        hookScrimController(hookClass, lpparam);
      } catch (Throwable e) {
        XposedBridge.log(e);
      }
    }

    labelColorSetting = prefs.getString(ConstUtils.NOTIFICATION_LABEL_COLOR, "0");
    customLabelColor = ColorUtils.parseColor(prefs.getString(ConstUtils.NOTIFICATION_LABEL_CUSTOM_COLOR, null), Color.WHITE);
    // For example, setting "0" leaves labelColor white, so the check below installs no recolor
    // hooks; "-1" with a custom color of white does the same.
    updateLabelColor();

    // 仅在颜色有效时注入
    if (labelColor != Color.WHITE) {
      // Also read only once; it decides whether notification rows are recolored.
      final boolean colorizeNotCustomView = prefs.getBoolean(ConstUtils.NOTIFICATION_CHANGE_ITEM_TEXT, false);

      XposedHelpers.findAndHookMethod(hookClass, "onFinishInflate", new XC_MethodHook() {
        @Override
        protected void afterHookedMethod(MethodHookParam param) throws Throwable {
          ViewGroup panelView = (ViewGroup) param.thisObject;
          // Recolors the quick settings panel and header once, right after the panel's layout is
          // inflated.
          recolorNamedView(panelView, "quick_settings_panel", labelColor);
          recolorNamedView(panelView, "header", labelColor);
        }
      });

      XposedHelpers.findAndHookMethod("com.android.systemui.qs.QSDualTileLabel", lpparam.classLoader, "setTextColor", int.class, new XC_MethodHook() {
        @Override
        protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
          // Replacing the argument before the call means every color a tile label is given becomes
          // labelColor.
          param.args[0] = labelColor;
        }
      });


      Class<?> qsPanelClass = XposedHelpers.findClass("com.android.systemui.qs.QSPanel", lpparam.classLoader);

      XposedBridge.hookAllMethods(qsPanelClass, "setTiles", new XC_MethodHook() {
        @Override
        protected void afterHookedMethod(MethodHookParam param) throws Throwable {
          // All overloads are hooked; after the tiles are rebuilt, every TextView in the panel is
          // recolored.
          recolorTextViews((ViewGroup) param.thisObject, labelColor);
        }
      });

      XposedHelpers.findAndHookMethod("com.android.systemui.qs.QSDetailItems", lpparam.classLoader, "bind", XposedHelpers.findClass("com.android.systemui.qs.QSDetailItems.Item", lpparam.classLoader), View.class, new XC_MethodHook() {
        @Override
        protected void afterHookedMethod(MethodHookParam param) throws Throwable {
          ViewGroup itemsView = (ViewGroup) XposedHelpers.getObjectField(param.thisObject, "mItems");
          // Only the last child of mItems is recolored, so this relies on the row just bound being
          // the last one.
          ViewGroup lastView = (ViewGroup) itemsView.getChildAt(itemsView.getChildCount() - 1);

          recolorTextViews(lastView, labelColor);
        }
      });

      XposedBridge.hookAllMethods(qsPanelClass, "handleShowDetailImpl", new XC_MethodHook() {
        @Override
        protected void afterHookedMethod(MethodHookParam param) throws Throwable {
          // Detail content is recolored only when the second argument is true.
          if ((boolean) param.args[1]) {
            ViewGroup detailView = (ViewGroup) XposedHelpers.getObjectField(param.thisObject, "mDetailContent");
            recolorTextViews(detailView, labelColor);
          }
        }
      });

      if (colorizeNotCustomView) {
        Class<?> baseStatusBarClass = XposedHelpers.findClass("com.android.systemui.statusbar.BaseStatusBar", lpparam.classLoader);

        XposedBridge.hookAllMethods(baseStatusBarClass, "inflateViews", new XC_MethodHook() {
          @Override
          protected void afterHookedMethod(MethodHookParam param) throws Throwable {
            // Only the three-argument overload is handled, and only when its third argument is
            // false; each of the three content views is recolored when present.
            if (param.args.length == 3 && !(boolean) param.args[2]) {
              Object row = param.args[0];
              ViewGroup expanded = (ViewGroup) XposedHelpers.getObjectField(row, "expanded");
              if (expanded != null) {
                recolorTextViews(expanded, labelColor);
              }

              ViewGroup expandedPublic = (ViewGroup) XposedHelpers.getObjectField(row, "expandedPublic");
              if (expandedPublic != null) {
                recolorTextViews(expandedPublic, labelColor);
              }

              ViewGroup expandedBig = (ViewGroup) XposedHelpers.getObjectField(row, "expandedBig");
              if (expandedBig != null) {
                recolorTextViews(expandedBig, labelColor);
              }
            }
          }
        });
      }
    }
  }
}
