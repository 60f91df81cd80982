/*
 * Overrides the color returned by the keyguard's auto-color helper with a label color chosen in
 * the module's settings. applyHook reads the two settings from prefs, then hooks every constructor
 * of the target class so that each new instance registers this object for config changes, through
 * a ShareManager built from the instance's mContext. onConfigChanged and resolveColor keep
 * resolvedColor in step with the two settings. The getCurrentColor hook returns resolvedColor
 * whenever it is nonzero and mHasNotification is false.
 */
package com.nortetia.flyme.hook.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;

import com.nortetia.flyme.common.utils.ColorUtils;
import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.xposed.HookEntrance;
import com.nortetia.remote.tools.policy.ShareManager;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

public class KeyguardLabelColorHook implements ShareManager.ConfigListener, HookEntrance.HookHandler {
  private String labelColorSetting;
  private int customColor;

  /**
   * A value of 0 means no override. A chosen color of 0x00000000 therefore also leaves the
   * original result in place.
   */
  private int resolvedColor;

  /**
   * Maps the setting to resolvedColor: "0" or "1" give 0, "-1" gives customColor, and any other
   * string is parsed as a color with white as the fallback.
   */
  private void resolveColor() {
    resolvedColor = 0;

    if ("0".equals(labelColorSetting) || "1".equals(labelColorSetting)) {
      // 不覆盖颜色
    } else if (labelColorSetting.equals("-1")) {
      // 自定义
      resolvedColor = customColor;

    } else {
      resolvedColor = ColorUtils.parseColor(labelColorSetting, Color.WHITE);

    }
  }

  @Override
  public String getTargetName() {
    return "com.meizu.keyguard.auto_color.AutoColorUtil";
  }

  @Override
  public void onConfigChanged(Context context, String key, String value) {
    if (ConstUtils.KEYGUARD_LABEL_COLOR.equals(key)) {
      // Recomputes only when the value really changes; keys other than the two label-color keys
      // are ignored.
      if (!labelColorSetting.equals(value)) {
        labelColorSetting = value;
        resolveColor();
      }
    } else if (ConstUtils.KEYGUARD_LABEL_CUSTOM_COLOR.equals(key)) {
      int newColor = ColorUtils.parseColor(value, Color.WHITE);
      if (customColor != newColor) {
        customColor = newColor;
        resolveColor();
      }
    }
  }

  @Override
  public void applyHook(Class<?> hookClass, XC_LoadPackage.LoadPackageParam lpparam, SharedPreferences prefs, Resources res) {
    labelColorSetting = prefs.getString(ConstUtils.KEYGUARD_LABEL_COLOR, "0");
    customColor = ColorUtils.parseColor(prefs.getString(ConstUtils.KEYGUARD_LABEL_CUSTOM_COLOR, null), Color.WHITE);


    XposedBridge.hookAllConstructors(hookClass, new XC_MethodHook() {
      @Override
      protected void afterHookedMethod(MethodHookParam param) throws Throwable {
        ShareManager manager = ShareManager.getInstance((Context) XposedHelpers.getObjectField(param.thisObject, "mContext"));

        manager.register(KeyguardLabelColorHook.this);

        // Recomputed here so the color matches the settings read in applyHook before any
        // getCurrentColor call.
        resolveColor();
      }
    });

    XposedHelpers.findAndHookMethod(hookClass, "getCurrentColor", boolean.class, int.class, new XC_MethodHook() {
      @Override
      protected void afterHookedMethod(MethodHookParam param) throws Throwable {
        boolean hasNotification = XposedHelpers.getBooleanField(param.thisObject, "mHasNotification");

        // Runs after the original method, so its result stands unless both conditions hold.
        if (resolvedColor != 0 && !hasNotification) {
          param.setResult(resolvedColor);
        }
      }
    });

  }
}
