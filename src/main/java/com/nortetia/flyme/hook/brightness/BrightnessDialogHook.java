/*
 * After the SystemUI brightness dialog activity finishes onCreate, this hook restyles it. It makes
 * the reduce and increase icons fully opaque and gives their shared parent the volume-dialog
 * background drawable from SystemUI. It then clears the window's decor background and pushes the
 * enclosing container down with 80 dp of extra top padding. Every view and drawable is looked up
 * by resource name inside the SystemUI package, not through compiled ids.
 */
package com.nortetia.flyme.hook.brightness;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.DisplayUtils;
import com.nortetia.flyme.xposed.HookEntrance;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

public class BrightnessDialogHook implements HookEntrance.HookHandler {

    @Override
    public String getTargetName() {
        return "com.android.systemui.settings.BrightnessDialog";
    }

    @Override
    public void applyHook(Class<?> dialogClass, XC_LoadPackage.LoadPackageParam lpparam, SharedPreferences prefs, Resources res) {
        // The hook runs after the original onCreate, so the dialog's content view is already
        // inflated and findViewById can reach the icons.
        XposedHelpers.findAndHookMethod(dialogClass, "onCreate", Bundle.class, new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam methodHookParam) {
                final Activity activity = (Activity) methodHookParam.thisObject;
                Resources res = activity.getResources();
                ImageView imageReduce = (ImageView) activity.findViewById(res.getIdentifier("brightness_reduce", "id", ConstUtils.SYSTEM_UI_PACKAGE_NAME));
                imageReduce.setAlpha(1f);
                ImageView imageIncrease = (ImageView) activity.findViewById(res.getIdentifier("brightness_increase", "id", ConstUtils.SYSTEM_UI_PACKAGE_NAME));
                imageIncrease.setAlpha(1f);
                // The icons' direct parent is the row that gets the background; that row's own
                // parent is the container whose padding is changed below.
                View parent = (View) imageIncrease.getParent();
                parent.setBackground(res.getDrawable(res.getIdentifier("volume_dialog_background", "drawable", ConstUtils.SYSTEM_UI_PACKAGE_NAME)));

                View container = (View) parent.getParent();
                // The existing top padding is kept and the 80 dp offset is added to it, so any
                // padding the layout already had is preserved.
                int top = container.getPaddingTop();
                int paddingTopAdd = DisplayUtils.dpToPx(activity, 80f);
                // Color 0 is fully transparent, so only the restyled row's own background stays
                // visible behind the dialog.
                activity.getWindow().getDecorView().setBackgroundColor(0);
                container.setPadding(container.getPaddingLeft(), top + paddingTopAdd, container.getPaddingRight(), container.getPaddingBottom());
            }
        });
    }
}
