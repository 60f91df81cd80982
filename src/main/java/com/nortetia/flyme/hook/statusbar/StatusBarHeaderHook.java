/*
 * Reworks the SystemUI status bar header after it inflates: the carrier label is moved into a new
 * horizontal layout next to a HeaderLunarView configured from preferences, and header views get
 * configurable click or long-click shortcuts. The shared fields statusBarHeader and prefs are set
 * in onFinishInflate and applyHook, and handleShortcutClick depends on both. Each click reloads
 * the preferences, reads the shortcut type and launches the configured package through the
 * header's mActivityStarter. The startSettingsActivity hook lets a configured shortcut take the
 * place of the default settings action.
 */
package com.nortetia.flyme.hook.statusbar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortetia.flyme.common.utils.DisplayUtils;
import com.nortetia.flyme.common.utils.FlymeUtils;
import com.nortetia.flyme.common.utils.StringUtils;
import com.nortetia.flyme.hook.controls.HeaderLunarView;
import com.nortetia.flyme.hook.systemui.HookLoader;
import com.nortetia.flyme.hook.systemui.StatusBarViews;
import com.nortetia.flyme.xposed.HookEntrance;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import static com.nortetia.flyme.common.utils.ConstUtils.*;

public class StatusBarHeaderHook implements HookEntrance.HookHandler {

    private ViewGroup statusBarHeader;
    private XSharedPreferences prefs;

    /**
     * Returns true only when an activity launch was started. The long-click listener uses that to
     * decide whether the event is consumed, and the startSettingsActivity hook uses it to decide
     * whether to skip the original.
     */
    private boolean handleShortcutClick(View view, String key) {
        boolean handled = true;
        // Reloading on every click means shortcut settings changed after hooking take effect
        // without restarting SystemUI.
        prefs.reload();
        // The shortcut type is parsed by StringUtils.parseInt with 1 as the fallback argument.
        // Type 1 is the only handled case; any other type returns false.
        int shortcut = StringUtils.parseInt(prefs.getString(key, null), 1);
        switch (shortcut) {
            case 1:
                // The target package is stored under the key plus "_package"; for key "k" it is
                // read from "k_package".
                String packageName = prefs.getString(key + "_package", null);
                if (StringUtils.isNotEmpty(packageName)) {
                    Intent launch = view.getContext().getPackageManager()
                            .getLaunchIntentForPackage(packageName);
                    // An uninstalled app, or one without a launcher activity, has no intent.
                    if (launch == null) {
                        handled = false;
                        break;
                    }
                    // The launch goes through the header's own mActivityStarter field instead of
                    // the view's context.
                    Object activityStarter = XposedHelpers.getObjectField(statusBarHeader, "mActivityStarter");
                    XposedHelpers.callMethod(activityStarter, "startActivity", launch, true);
                } else {
                    XposedBridge.log("StatusBarHeaderViewHook:pkg is null");
                    handled = false;
                }
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    private void setLongClickShortcut(View view, final String shortcutKey) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false for an unhandled shortcut leaves the long click unconsumed, so
                // the view's default behaviour can still run.
                return handleShortcutClick(v, shortcutKey);
            }
        });
    }

    private void setClickShortcut(View view, final String shortcutKey) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain click has no return value, so the handled flag is ignored here.
                handleShortcutClick(v, shortcutKey);
            }
        });
    }

    /**
     * A null view is skipped, and errors are only printed, so one failed binding does not stop the
     * bindings after it.
     */
    private void bindShortcut(View view, String shortcutKey, boolean longClick) {
        try {
            if (view != null) {
                if (longClick) {
                    setLongClickShortcut(view, shortcutKey);
                } else {
                    setClickShortcut(view, shortcutKey);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * If the field does not exist on this SystemUI build, the lookup throws, the error is caught
     * here, and that view is just left unbound.
     */
    private void bindShortcutField(Object obj, String fieldName, String shortcutKey, boolean longClick) {
        try {
            View view = (View) XposedHelpers.getObjectField(obj, fieldName);
            bindShortcut(view, shortcutKey, longClick);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public String getTargetName() {
        return HookLoader.systemUiPhonePrefix + "StatusBarHeaderView";
    }

    @Override
    public void applyHook(Class<?> cls, XC_LoadPackage.LoadPackageParam lpparam, SharedPreferences prefs, Resources resources) {
        // The cast requires an XSharedPreferences instance, because handleShortcutClick needs
        // reload().
        this.prefs = (XSharedPreferences) prefs;
        // The lunar display flags are read once at hook time, unlike the shortcut settings, which
        // are reloaded on each click.
        final boolean showCalendar = prefs.getBoolean(LUNAR_CALENDAR_SHOW, false);
        final boolean showZodiac = prefs.getBoolean(LUNAR_SHOW_ZODIAC, false);
        final boolean showEar = prefs.getBoolean(LUNAR_SHOW_EAR, false);
        final boolean showSolar = prefs.getBoolean(LUNAR_SHOW_SOLAR, false);
        final boolean showFest = prefs.getBoolean(LUNAR_SHOW_FEST, false);
        final boolean showTerm = prefs.getBoolean(LUNAR_SHOW_TERM, false);
        final boolean hideCarrier = prefs.getBoolean(HIDE_CARRIER_TEXT, false);

        XposedHelpers.findAndHookMethod(cls, "onFinishInflate", new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam param) {
                // Stored for handleShortcutClick and the startSettingsActivity hook; it stays null
                // until the header has inflated.
                statusBarHeader = (ViewGroup) param.thisObject;
                Resources res = statusBarHeader.getResources();
                int carrierId = res.getIdentifier("header_carrier_label", "id", SYSTEM_UI_PACKAGE_NAME);
                TextView mHeaderCarrier = (TextView) statusBarHeader.findViewById(carrierId);
                // set gravity to bottom
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.BOTTOM;
                mHeaderCarrier.setLayoutParams(layoutParams);

                // When the carrier label sits in a FrameLayout wrapper, the whole wrapper is the
                // unit replaced in the grandparent layout.
                ViewGroup carrierParent = (ViewGroup) mHeaderCarrier.getParent();
                ViewGroup parentLayout;
                if (carrierParent instanceof FrameLayout) {
                    parentLayout = (ViewGroup) carrierParent.getParent();
                } else {
                    parentLayout = (ViewGroup) mHeaderCarrier.getParent();
                }
                // In the non-FrameLayout case carrierParent is parentLayout itself, so the index is
                // -1 and the new layout is appended at the end.
                int index = parentLayout.indexOfChild(carrierParent);

                LinearLayout dayDateLayout = new LinearLayout(statusBarHeader.getContext());
                dayDateLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                // In the non-FrameLayout case carrierParent is parentLayout, so this removal does
                // nothing. The label is then detached explicitly, because a view with a parent
                // cannot be added to dayDateLayout.
                parentLayout.removeView(carrierParent);
                carrierParent.removeView(mHeaderCarrier);
                dayDateLayout.addView(mHeaderCarrier);
                HeaderLunarView lunarView = new HeaderLunarView(statusBarHeader.getContext());
                lunarView.setTextSize(10f);
                LinearLayout.LayoutParams lunarLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lunarLayoutParams.leftMargin = DisplayUtils.dpToPx(res, 2f);
                lunarView.setLayoutParams(lunarLayoutParams);
                // The gravity is set on the params object already attached to lunarView, so it
                // still takes effect at the next layout.
                lunarLayoutParams.gravity = Gravity.BOTTOM;
                lunarView.setSingleLine(true);
                lunarView.setHeaderCarrier(mHeaderCarrier);
                lunarView.setTextColor(Color.WHITE);
                lunarView.setShowFest(showFest);
                lunarView.setShowTerm(showTerm);
                lunarView.setShowSolar(showSolar);
                lunarView.setShowEar(showEar);
                lunarView.setHideCarrier(hideCarrier);
                lunarView.setShowCalendar(showCalendar);
                lunarView.setShowZodiac(showZodiac);
                dayDateLayout.addView(lunarView);
                // Inserting at the wrapper's old index keeps the new layout in the same position
                // among its siblings.
                parentLayout.addView(dayDateLayout, index);

                // bind shortcuts
                bindShortcutField(param.thisObject, "mTime", TIME_VIEW_SINGLE_CLICK, false);
                bindShortcutField(param.thisObject, "mDateExpanded", DATE_VIEW_SINGLE_CLICK, false);
                bindShortcutField(param.thisObject, "mSettingsButton", SETTING_VIEW_LONG_CLICK, true);
                // Binding the new layout makes a tap anywhere on the carrier or lunar text trigger
                // the operator shortcut.
                bindShortcut(dayDateLayout, OPERATOR_VIEW_SINGLE_CLICK, false);

                // if flyme
                if (FlymeUtils.isFlyme()) {
                    // These two views are bound only on Flyme; if the "show_filter_panel" lookup
                    // finds no view, bindShortcut skips the null.
                    bindShortcutField(param.thisObject, "mQSTilesEditButton", EDIT_VIEW_LONG_CLICK, true);
                    int storageViewId = StatusBarViews.getViewId(statusBarHeader.getResources(),
                            statusBarHeader.getContext().getPackageName(), "show_filter_panel");
                    View storageView = ((View) param.thisObject).findViewById(storageViewId);
                    bindShortcut(storageView, STORAGE_VIEW_LONG_CLICK, true);
                }
            }
        });

        XposedHelpers.findAndHookMethod(cls, "startSettingsActivity", new XC_MethodHook() {

            @Override
            protected void beforeHookedMethod(MethodHookParam param) {
                // A handled shortcut sets a null result, which skips the original settings launch;
                // otherwise the default action runs.
                if (handleShortcutClick(statusBarHeader, SETTING_VIEW_SINGLE_CLICK)) {
                    param.setResult(null);
                }
            }
        });
    }
}
