/*
 * Adapts the shared status bar controller to the keyguard status bar by placing keyguard_clock,
 * carrier text and system icons into the controller's left, center and right areas. setMode picks
 * a state array from presetMode, but only while customStateEnabled is true; otherwise it uses an
 * all-zero state and refreshState applies carrierHidden to the carrier text.
 * setupDateAndSystemArea records rootGroup, which buildSignalClusterFallback needs. setIconPadding
 * branches on alternateLayout and reads currentState[1], so it reflects whichever state setMode
 * last chose.
 */
package com.nortetia.flyme.hook.statusbar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortetia.flyme.common.utils.DisplayUtils;
import com.nortetia.flyme.hook.systemui.StatusBarViews;

import java.util.ArrayList;

public class KeyguardStatusBarAdjuster extends StatusBarController {
    private ViewGroup rootGroup;
    /**
     * When false, setMode ignores presetMode and refreshState drives carrier visibility from
     * carrierHidden.
     */
    private boolean customStateEnabled = false;
    /**
     * Read only by setIconPadding, so a change shows on its next call.
     */
    private boolean alternateLayout = false;
    private boolean carrierHidden;

    public KeyguardStatusBarAdjuster(ViewGroup topBarContainer) {
        super(topBarContainer);
    }

    @Override
    public void setNavButtonsVisible(boolean backVisible, boolean menuVisible) {
    }

    @Override
    protected void updateClockPosition() {
        // 1 puts the clock on the left and 2 on the right; 0 or any other value inserts it first
        // in the center area.
        switch (currentState[0]) {
            case 1:
                moveViewToGroup(leftArea, "keyguard_clock");
                break;
            case 2:
                moveViewToGroup(rightArea, "keyguard_clock");
                break;
            case 0:
            default:
                moveViewToGroupAt(centerArea, "keyguard_clock", 0);
                break;
        }
    }

    @Override
    public void setClockHidden(boolean hidden) {
        View clock = statusBarView.findViewById(getResourceId("keyguard_clock"));
        ViewGroup.LayoutParams lp = clock.getLayoutParams();
        lp.width = hidden ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
        clock.setLayoutParams(lp);
    }

    @Override
    protected void refreshState() {
        super.refreshState();
        // carrierHidden is applied again after the base refresh whenever the custom state is off.
        if (!customStateEnabled) {
            getOperatorNameView().setVisibility(carrierHidden ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Applies at once whatever customStateEnabled is, and is stored so refreshState can apply it
     * again.
     */
    public void setCarrierHidden(boolean hidden) {
        carrierHidden = hidden;
        getOperatorNameView().setVisibility(carrierHidden ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void collectStatusTextViews() {
        // Built once; later calls keep the first list, in the order clock, carrier, battery level,
        // rate.
        if (statusTextViews == null) {
            statusTextViews = new ArrayList<TextView>();
            statusTextViews.add((TextView) statusBarView.findViewById(getResourceId("keyguard_clock")));
            statusTextViews.add((TextView) statusBarView.findViewById(getResourceId("keyguard_carrier_text")));
            statusTextViews.add((TextView) statusBarView.findViewById(getResourceId("battery_level")));
            statusTextViews.add((TextView) statusBarView.findViewById(getResourceId("rate")));
        }
    }

    @Override
    protected TextView getOperatorNameView() {
        int id = getResourceId("keyguard_carrier_text");
        return (TextView) statusBarView.findViewById(id);
    }

    public void setCustomStateEnabled(boolean enable) {
        // Acts only on a real change, rerunning setMode with the stored presetMode. For example,
        // presetMode 2 with enable true selects presetAlt.
        if (customStateEnabled != enable) {
            customStateEnabled = enable;
            setMode(presetMode);
        }
    }

    @Override
    protected ViewGroup buildSignalCluster() {
        ViewGroup group = super.buildSignalCluster();
        int mobileGroupId = getResourceId("mobile_signal_group");
        // Puts the carrier text just after mobile_signal_group; if that group is missing,
        // indexOfChild returns -1, so the index becomes 0 and the carrier goes first.
        moveViewToGroupAt(group, "keyguard_carrier_text",
                group.indexOfChild(group.findViewById(mobileGroupId)) + 1);
        return group;
    }

    @Override
    protected void setBatteryPercentVisible(boolean visible) {
        StatusBarViews.moveBatteryView(statusBarView, "battery_level", visible);
    }

    @Override
    protected ViewGroup buildSignalClusterFallback() {
        ViewGroup group = super.buildSignalClusterFallback();
        // Uses rootGroup from setupDateAndSystemArea, putting the carrier text at its start.
        moveViewToGroupAt(rootGroup, "keyguard_carrier_text", 0);
        return group;
    }

    @Override
    public void setIconPadding(boolean compact) {
        // The default layout gives symmetric 0 or 4 dp side padding and a 2 or 6 dp start margin
        // on the date's parent; date_stub is preferred, and when neither id resolves the date is
        // left alone.
        if (!alternateLayout) {
            View superContainer = statusBarView.findViewById(getResourceId("system_icons_super_container"));
            int containerPadding = DisplayUtils.dpToPx(statusBarView.getContext(), compact ? 0 : 4);
            superContainer.setPadding(
                    containerPadding, superContainer.getPaddingTop(),
                    containerPadding, superContainer.getPaddingBottom());

            int dateResId = getResourceId("date_stub");
            if (dateResId == 0) dateResId = getResourceId("date");
            if (dateResId != 0) {
                View date = statusBarView.findViewById(dateResId);
                ViewGroup dateGroup = (ViewGroup) date.getParent();
                LinearLayout.LayoutParams groupLp = (LinearLayout.LayoutParams) dateGroup.getLayoutParams();
                int margins = DisplayUtils.dpToPx(statusBarView.getContext(), compact ? 2 : 6);
                groupLp.leftMargin = margins;
                groupLp.setMarginStart(margins);
                dateGroup.setLayoutParams(groupLp);
            }

        } else {
            View superContainer = statusBarView.findViewById(getResourceId("system_icons_super_container"));
            // The alternate layout pads only the right side, 2 or 6 dp. When currentState[1] is 1
            // the text area's margin is 1.5 dp less, so compact gives 2 - 1.5 = 0.5 dp.
            int containerPadding = DisplayUtils.dpToPx(statusBarView.getContext(), compact ? 2 : 6);
            superContainer.setPadding(
                    superContainer.getPaddingLeft(), superContainer.getPaddingTop(),
                    containerPadding, superContainer.getPaddingBottom());

            View textArea = statusBarView.findViewById(getResourceId("keyguard_text_area"));
            LinearLayout.LayoutParams textAreaLp = (LinearLayout.LayoutParams) textArea.getLayoutParams();
            textAreaLp.leftMargin = containerPadding -
                    (currentState[1] == 1
                            ? DisplayUtils.dpToPx(statusBarView.getContext(), 1.5f)
                            : 0);
            // Keeps the start margin equal to the left margin in both layout directions.
            textAreaLp.setMarginStart(textAreaLp.leftMargin);
            textArea.setLayoutParams(textAreaLp);
        }
    }

    @Override
    protected void setupDateAndSystemArea() {
        // The bar's first child is kept for the signal-cluster fallback.
        rootGroup = (ViewGroup) statusBarView.getChildAt(0);
        moveViewToGroup(rightArea, "multi_user_switch");
        moveViewToGroup(rightArea, "system_icons_super_container");
    }

    @Override
    public void setMode(int mode) {
        // presetMode is stored even while the custom state is off, so setCustomStateEnabled can
        // apply it later. Modes -1, 1 and 2 share the preset arrays themselves, while 0 gets a
        // fresh six-entry array.
        presetMode = mode;
        switch (customStateEnabled ? presetMode : 0) {
            case -1:
                currentState = defaultState;
                break;
            case 1:
                currentState = presetVisible;
                break;
            case 2:
                currentState = presetAlt;
                break;
            case 0:
            default:
                currentState = new int[]{0, 0, 0, 0, 0, 0};
                break;
        }
        refreshState();
    }

    public void setAlternateLayout(boolean enabled) {
        // Only stored; it takes effect on the next setIconPadding call.
        alternateLayout = enabled;
    }
}
