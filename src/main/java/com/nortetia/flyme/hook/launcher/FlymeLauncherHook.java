/*
 * Sets up the launcher process. It builds the handler set (a LauncherHook, a DefaultScreenHook and
 * a HiddenAppsHook bound to the launcher's class loader), hands it to StatusBarHook.applyHandlers,
 * then hooks BubbleTextView.onDraw. A single LauncherHook instance serves as both the
 * TextColorProvider and the BadgeCounter, so label colours and badge counts come from that one
 * object. Badge appearance settings are read once when the draw hook is installed. Each draw then
 * recolours the label, asks the counter to update, and on first sight wraps the top icon in a
 * BadgeDrawable before setting its count.
 */
package com.nortetia.flyme.hook.launcher;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.nortetia.flyme.common.utils.ColorUtils;
import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.DrawableUtils;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.common.utils.StringUtils;
import com.nortetia.flyme.hook.systemui.StatusBarHook;
import com.nortetia.flyme.xposed.HookEntrance;
import com.nortetia.xzgzs.tools.controls.BadgeDrawable;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.io.File;

/**
 * 桌面的hook入口: applies the launcher handlers to their target classes, and draws each icon's
 * label in the provider's colour and its badge with the count the counter holds.
 */
public class FlymeLauncherHook implements HookEntrance.LoadPackageHook {

    /**
     * Public and non-final; LauncherResourceHook compares resource packages against this same
     * value.
     */
    public static String LAUNCHER_PACKAGE = "com.meizu.flyme.launcher";

    /** 标签颜色 */
    public interface TextColorProvider {
        int getTextColor();

        boolean isColorEnabled();
    }

    /** 角标数 */
    public interface BadgeCounter {
        int getBadgeCount(String key);

        /**
         * Called on every icon draw, before getBadgeCount, with the item's package name as key and
         * the view being drawn.
         */
        void updateBadge(String key, View view);
    }

    @Override
    public boolean shouldHook(XC_LoadPackage.LoadPackageParam lpparam, SharedPreferences prefs, Resources res) {
        return LAUNCHER_PACKAGE.equals(lpparam.packageName);
    }

    @Override
    public void hookPackage(XC_LoadPackage.LoadPackageParam lpparam, SharedPreferences prefs, Resources res) {
        // Held in a local because the same instance is passed again below as both the colour
        // provider and the badge counter.
        LauncherHook launcherHook = new LauncherHook();
        HookEntrance.HookHandler[] handlers = {launcherHook, new DefaultScreenHook(),
                HiddenAppsHook.create(lpparam.classLoader)};
        StatusBarHook.applyHandlers(handlers, lpparam, prefs, res);
        hookIconView(lpparam.classLoader, prefs, launcherHook, launcherHook);
    }

    /**
     * Before each draw of an icon view: label in the provider's colour, and the top icon wrapped
     * in a BadgeDrawable showing the count for the package of the view's tag.
     */
    private void hookIconView(ClassLoader classLoader, SharedPreferences prefs,
                              final TextColorProvider colorProvider, final BadgeCounter badgeCounter) {
        Class<?> iconView = XposedHelpers.findClassIfExists(LAUNCHER_PACKAGE + ".BubbleTextView", classLoader);
        // Without BubbleTextView no label colouring or badges are drawn, but the handlers applied
        // above stay in place.
        if (iconView == null) return;
        final boolean showBadges = prefs.getBoolean(ConstUtils.LAUNCHER_SHOW_BADGES, false);
        // A type of "-1" takes the colour from the custom key, and any other value is parsed as
        // the colour itself. For example, the default "#FFFF0000" gives red, and "-1" with a
        // custom "#FF00FF00" gives green. Color.RED is the fallback passed to parseColor.
        String bgType = prefs.getString(ConstUtils.LAUNCHER_BADGES_BG_COLOR_TYPE, "#FFFF0000");
        final int badgeColor = ColorUtils.parseColor("-1".equals(bgType)
                ? prefs.getString(ConstUtils.LAUNCHER_BADGES_CUSTOM_BG_COLOR, null) : bgType, Color.RED);
        // Type "0" selects an image badge whose file name is stored under LAUNCHER_BADGES_ICON;
        // every other type draws no image.
        final String badgeIcon = "0".equals(bgType) ? prefs.getString(ConstUtils.LAUNCHER_BADGES_ICON, null) : null;
        String fontType = prefs.getString(ConstUtils.LAUNCHER_BADGES_FONT_COLOR_TYPE, "#FFFFFFFF");
        final int fontColor = ColorUtils.parseColor("-1".equals(fontType)
                ? prefs.getString(ConstUtils.LAUNCHER_BADGES_CUSTOM_FONT_COLOR, null) : fontType, Color.WHITE);
        // Badge size as a fraction; 0.15 is both the default string and the fallback handed to
        // parseFloat.
        final float sizeRatio = StringUtils.parseFloat(prefs.getString(ConstUtils.LAUNCHER_BADGES_SIZE, "0.15"), 0.15f);

        XposedHelpers.findAndHookMethod(iconView, "onDraw", Canvas.class, new XC_MethodHook() {
            @Override
            protected void beforeHookedMethod(MethodHookParam param) {
                TextView view = (TextView) param.thisObject;
                // Applied on every draw, so the label keeps the provider's colour even if the
                // launcher sets another one between draws.
                if (colorProvider.isColorEnabled()) {
                    view.setTextColor(colorProvider.getTextColor());
                }
                Object tag = view.getTag();
                Object intent = tag == null ? null : XposedHelpers.getObjectField(tag, "intent");
                ComponentName component = intent == null ? null : ((android.content.Intent) intent).getComponent();
                // Badges need the switch on and a tag whose intent names a component; other views
                // stop here after the label colouring.
                if (!showBadges || component == null) return;
                String key = component.getPackageName();
                badgeCounter.updateBadge(key, view);
                Drawable[] drawables = view.getCompoundDrawables();
                // Index 1 is the top compound drawable, the icon above the label; a view without
                // one gets no badge.
                if (drawables[1] == null) return;
                BadgeDrawable badge;
                // After the first wrap the same BadgeDrawable is reused, so colour, size and image
                // are set once per view and only the count changes per draw.
                if (drawables[1] instanceof BadgeDrawable) {
                    badge = (BadgeDrawable) drawables[1];
                } else {
                    badge = new BadgeDrawable(drawables[1]);
                    // Bounds are copied because setCompoundDrawables uses the drawables' existing
                    // bounds instead of measuring them.
                    badge.setBounds(drawables[1].getBounds());
                    badge.setBadgeColor(badgeColor);
                    badge.setTextColor(fontColor);
                    badge.setSizeRatio(sizeRatio);
                    if (badgeIcon != null) {
                        // The image is <name>.png in the module's external "badges" folder.
                        badge.setBadgeIcon(DrawableUtils.loadDrawableFromFile(new File(
                                FileUtils.getExternalAppDir("badges", false), badgeIcon + ".png"), view.getResources()));
                    }
                    view.setCompoundDrawables(drawables[0], badge, drawables[2], drawables[3]);
                }
                badge.setCount(badgeCounter.getBadgeCount(key));
            }
        });
    }
}
