/*
 * Restyles toasts just before they are shown, in every process, when the toast switch is on at
 * zygote init. All settings are read once at that point. Each Toast.show call then sets the
 * message colour, background and gravity on that toast's view. Background type "1" builds a colour
 * shape and "2" loads a PNG from the module's external toast folder; any other type keeps the
 * view's background. Position "1" moves the toast to the top centre and "2" to the centre; any
 * other value keeps the toast's own gravity.
 */
package com.nortetia.flyme.hook.system;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nortetia.flyme.common.utils.ColorUtils;
import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.DrawableUtils;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.xposed.HookEntrance;

import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

import java.io.File;

/**
 * 自定义 Toast: before a toast shows, its background, text colour and position follow the misc page.
 * Style "1" gives round corners and "2" square ones to a colour background. Toasts with their own
 * view (no message text) are restyled only with the unified style on.
 */
public class ToastStyleHook implements HookEntrance.ZygoteInitHook {

    @Override
    public void initHook(IXposedHookZygoteInit.StartupParam startupParam, SharedPreferences prefs, Resources res) {
        // With the switch off, nothing is hooked and no other setting is read.
        if (!prefs.getBoolean(ConstUtils.APP_TOAST_OPEN, false)) return;

        final boolean unified = prefs.getBoolean(ConstUtils.APP_TOAST_UNIFIED_STYLE, false);
        final String style = prefs.getString(ConstUtils.APP_TOAST_STYLE, "0");
        final String position = prefs.getString(ConstUtils.APP_TOAST_POSITION, "0");
        final String backgroundType = prefs.getString(ConstUtils.APP_TOAST_BACKGROUND_TYPE, "0");
        final int backgroundColor = ColorUtils.parseColor(
                prefs.getString(ConstUtils.APP_TOAST_BACKGROUND_COLOR, "#88DBDBDB"), 0x88DBDBDB);
        final String backgroundImage = prefs.getString(ConstUtils.APP_TOAST_BACKGROUND_IMAGE, null);
        final boolean customFont = "-1".equals(prefs.getString(ConstUtils.APP_TOAST_FONT_COLOR_TYPE, "0"));
        final int fontColor = ColorUtils.parseColor(
                prefs.getString(ConstUtils.APP_TOAST_FONT_CUSTOM_COLOR, null), Color.WHITE);

        XposedHelpers.findAndHookMethod(Toast.class, "show", new XC_MethodHook() {
            @Override
            protected void beforeHookedMethod(MethodHookParam param) {
                Toast toast = (Toast) param.thisObject;
                View view = toast.getView();
                // Toasts whose getView returns null are left unchanged.
                if (view == null) return;
                View message = view.findViewById(android.R.id.message);
                // A view without a TextView message is treated as custom and is restyled only with
                // unified on. Only its background and position change then, because the font step
                // needs the TextView.
                if (!(message instanceof TextView) && !unified) return;

                if (customFont && message instanceof TextView) ((TextView) message).setTextColor(fontColor);

                Resources resources = view.getResources();
                Drawable background = null;
                if ("1".equals(backgroundType)) {
                    GradientDrawable shape = new GradientDrawable();
                    shape.setColor(backgroundColor);
                    if (!"2".equals(style)) {
                        // The radius is in dp, converted to px. Style "1" gives 24 dp and any
                        // other value except "2" gives 8 dp; at density 3.0 that is 72 or 24 px.
                        // Style "2" sets no radius, so the corners stay square.
                        shape.setCornerRadius(("1".equals(style) ? 24 : 8) * resources.getDisplayMetrics().density);
                    }
                    background = shape;
                } else if ("2".equals(backgroundType) && backgroundImage != null) {
                    File file = new File(FileUtils.getExternalAppDir("toast", false), backgroundImage + ".png");
                    // A missing file leaves background null, so the view keeps its existing
                    // background.
                    if (file.exists()) background = DrawableUtils.loadDrawableFromFile(file, resources);
                }
                if (background != null) view.setBackground(background);

                if ("1".equals(position)) {
                    // The toast's own y offset is kept, so top placement still leaves that gap
                    // from the edge.
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, toast.getYOffset());
                } else if ("2".equals(position)) {
                    // Centre placement drops both offsets.
                    toast.setGravity(Gravity.CENTER, 0, 0);
                }
            }
        });
    }
}
