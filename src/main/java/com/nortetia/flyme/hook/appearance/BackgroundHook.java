package com.nortetia.flyme.hook.appearance;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;

import com.nortetia.flyme.common.utils.ColorUtils;
import com.nortetia.flyme.common.utils.DrawableUtils;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.hook.systemui.PreferenceLoader;
import com.nortetia.flyme.xposed.HookEntrance;

import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

import java.io.File;

/**
 * 应用背景: an app's activities get the background set on its page: the image
 * FileUtils.getBackgroundImage, else the custom colour ("-1" type), with the custom mask colour on top.
 */
public class BackgroundHook implements HookEntrance.ZygoteInitHook {

    @Override
    public void initHook(IXposedHookZygoteInit.StartupParam startupParam, SharedPreferences prefs, Resources res) {
        XposedHelpers.findAndHookMethod(Activity.class, "onCreate", Bundle.class, new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam param) {
                Activity activity = (Activity) param.thisObject;
                String packageName = activity.getPackageName();
                SharedPreferences appPrefs = PreferenceLoader.getPreferencesForPackage(packageName);
                Drawable background = null;
                File image = FileUtils.getBackgroundImage(packageName, false, false);
                if (image.exists()) {
                    background = DrawableUtils.loadDrawableFromFile(image, activity.getResources());
                } else if ("-1".equals(appPrefs.getString("pref_key_main_bk_type", "0"))) {
                    String color = appPrefs.getString("pref_key_gradient_start_color", null);
                    if (color != null) background = new ColorDrawable(ColorUtils.parseColor(color, 0));
                }
                if (background == null) return;
                if ("-1".equals(appPrefs.getString("pref_key_bk_img_mask", "0"))) {
                    String mask = appPrefs.getString("pref_key_bk_img_mask_color", null);
                    if (mask != null) background = new LayerDrawable(new Drawable[]{background,
                            new ColorDrawable(ColorUtils.parseColor(mask, 0))});
                }
                activity.getWindow().setBackgroundDrawable(background);
            }
        });
    }
}
