/*
 * Rearranges a SystemUI status bar view into three added LinearLayout areas (center with weight 1,
 * left and right). Stock children found by resource name, plus its own operator-name view, are
 * moved between these areas according to a six-slot state array. setState fills defaultState, and
 * setMode picks which array is current: defaultState, one of two static presets, or zeros.
 * applyState compares currentState with lastState, reworks only the slots that changed, then
 * copies current into last. While clockPending is true and presetMode is 0, applyState does
 * nothing. Text style, scaling, padding, navigation buttons and battery visibility are set
 * directly, outside the state array.
 */
package com.nortetia.flyme.hook.statusbar;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortetia.flyme.common.reflect.ReflectCompat;
import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.DisplayUtils;
import com.nortetia.flyme.common.utils.FlymeUtils;
import com.nortetia.flyme.common.utils.StringUtils;
import com.nortetia.flyme.hook.controls.OperatorNameView;
import com.nortetia.flyme.hook.systemui.StatusBarViews;
import com.nortetia.flyme.widget.ScaleContainer;

import java.util.ArrayList;
import java.util.List;

public class StatusBarController {
    // State slots: clock position, signal cluster, notification icons, connection rate, battery percent, operator name
    protected static final int[] presetVisible = new int[]{1, 1, 1, 1, 0, 1};
    /**
     * Decoded by slot: presetVisible puts the clock left with the cluster in the center,
     * notifications right, the rate in the center, no percent and the operator shown. presetAlt
     * puts the clock right, uses the fallback cluster, notifications in the center, the rate out
     * of the center, the percent shown and the operator hidden.
     */
    protected static final int[] presetAlt = new int[]{2, 0, 0, 0, 1, 0};
    protected List<TextView> statusTextViews = null;
    protected int presetMode = 0;
    /**
     * The -1 entries in slots 0, 2 and 5 force those slots to apply on the first pass. Slots 1, 3
     * and 4 start at 0, so a first value of 0 there leaves those views where the stock layout put
     * them.
     */
    protected int[] lastState = new int[]{-1, 0, -1, 0, 0, -1};
    /**
     * Filled by setState and used live when the mode is -1, since currentState then aliases this
     * same array.
     */
    protected int[] defaultState = new int[]{0, 0, 0, 0, 0, 0};
    /**
     * Points at a shared array. It is only ever reassigned and never written through, so the
     * presets stay unchanged.
     */
    protected int[] currentState = StatusBarController.presetVisible;
    protected LinearLayout centerArea;
    protected LinearLayout leftArea;
    protected LinearLayout rightArea;
    protected ViewGroup statusBarView;
    protected Resources resources;
    /**
     * Pixel size that serves as 100 percent for applyTextStyle and as the operator name size.
     */
    protected int clockTextSize = 0;
    protected Typeface typeface;
    private View spacerView;
    private TextView operatorNameView;
    /**
     * 0 before the first placement, -1 beside the mobile signal group, 1 in the center area.
     */
    private int lastSide;
    private ScaleContainer primaryContainer;
    private ScaleContainer secondaryContainer;
    private View secondaryView;
    /**
     * First non-zero right margin seen on the notification area; restored when the area returns to
     * the center.
     */
    private int cachedMargin = 0;
    /**
     * Cleared once setupDateAndSystemArea has moved the date and system icons.
     */
    private boolean clockPending = true;

    public StatusBarController(ViewGroup statusBarView) {
        this.statusBarView = statusBarView;
        resources = this.statusBarView.getResources();
        Typeface typefaceCreate = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        // Medium sans-serif on Flyme, the platform default elsewhere.
        typeface = !FlymeUtils.isFlyme() ? Typeface.DEFAULT : typefaceCreate;

        // Starts at 12sp on Flyme or 14sp elsewhere. A status_bar_clock_size dimen in the view
        // context's package overrides it.
        clockTextSize = DisplayUtils.spToPx(resources, FlymeUtils.isFlyme() ? 12.0f : 14.0f);
        int res = resources.getIdentifier("status_bar_clock_size", "dimen", statusBarView.getContext().getPackageName());
        if (res != 0) {
            clockTextSize = resources.getDimensionPixelSize(res);
        }
    }

    // The operator name is shown only when enabled and the clock is not centered or the signal cluster is used
    private void updateOperatorVisibility() {
        View view = getOperatorNameView();
        if (view != null) {
            boolean show = currentState[5] == 1 && (currentState[0] != 0 || currentState[1] == 1);
            view.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Assumes RelativeLayout params. Showing a button sets it to 50dp wide and full height, with
     * no top margin and no background.
     */
    private void applyButtonVisibility(View button, boolean visible) {
        if (visible) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
            params.width = DisplayUtils.dpToPx(button.getContext(), 50.0f);
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.topMargin = 0;
            button.setLayoutParams(params);
            button.setBackground(null);
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
    }

    private void applyTextStyle(TextView view, boolean bold, boolean italic, int sizePercent) {
        // Unit 0 is pixels: with clockTextSize 36 and sizePercent 120, the size becomes 43.2px.
        view.setTextSize(0, (clockTextSize * sizePercent) / 100f);
        // With ReflectCompat.usesCurrentTypeface, every style keeps the view's own face, and the
        // plain style drops any bold or italic given earlier. Otherwise the plain style uses the
        // module typeface and the styled variants derive from SANS_SERIF.
        Typeface baseTypeface = ReflectCompat.usesCurrentTypeface() ? view.getTypeface() : Typeface.SANS_SERIF;
        Typeface targetTypeface = ReflectCompat.usesCurrentTypeface() ? Typeface.create(baseTypeface, Typeface.NORMAL) : typeface;

        if (!bold && !italic) {
            view.setTypeface(targetTypeface, Typeface.NORMAL);
        } else if (bold && italic) {
            view.setTypeface(baseTypeface, Typeface.BOLD_ITALIC);
        } else if (bold) {
            view.setTypeface(baseTypeface, Typeface.BOLD);
        } else {
            view.setTypeface(baseTypeface, Typeface.ITALIC);
        }
    }

    /**
     * Re-parents only on the first call or when the side flips. Cluster mode puts the view right
     * after mobile_signal_group in that group's parent; otherwise it becomes the first child of
     * the center area.
     */
    private void placeOperatorName(boolean cluster) {
        int currentSide = cluster ? -1 : 1;
        if (lastSide == 0 || currentSide != lastSide) {
            operatorNameView = getOperatorNameView();

            if (operatorNameView.getParent() != null) {
                ((ViewGroup) operatorNameView.getParent()).removeView(operatorNameView);
            }

            if (cluster) {
                int mobileSignalId = getResourceId("mobile_signal_group");
                ViewGroup mobileSignalView = (ViewGroup) statusBarView.findViewById(mobileSignalId);
                ViewGroup parent = (ViewGroup) mobileSignalView.getParent();
                int idx = parent.indexOfChild(mobileSignalView);
                parent.addView(operatorNameView, idx + 1);
            } else {
                centerArea.addView(operatorNameView, 0);
            }
        }
        lastSide = currentSide;
    }

    protected void updateNotificationIcons(boolean right) {
        // On the right side the area becomes the first child of the right area; otherwise it is
        // appended to the center area.
        int position = right ? 0 : -1;
        ViewGroup notificationArea = (ViewGroup) moveViewToGroupAt(right ? rightArea : centerArea, "notification_icon_area", position);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) notificationArea.getLayoutParams();
        // Example: a stock margin of 8px is cached as 8. Moving right sets 0, and moving back sets
        // max(0, 8) = 8.
        if (cachedMargin == 0 && params.rightMargin != 0) {
            cachedMargin = params.rightMargin;
        }
        params.rightMargin = right ? 0 : Math.max(params.rightMargin, cachedMargin);
        notificationArea.setLayoutParams(params);

        LinearLayout inner = (LinearLayout) notificationArea.findViewById(getResourceId("notification_icon_area_inner"));
        inner.setGravity(right ? Gravity.RIGHT : Gravity.LEFT);
        LinearLayout notificationIcons = (LinearLayout) notificationArea.findViewById(getResourceId("notificationIcons"));
        notificationIcons.setGravity(right ? Gravity.RIGHT : Gravity.LEFT);
    }

    protected void updateClockPosition() {
        // 1 appends the clock to the left area, 2 appends it to the right area, and any other
        // value inserts it first in the center area.
        switch (currentState[0]) {
            case 1:
                moveViewToGroup(leftArea, "clock");
                break;
            case 2:
                moveViewToGroup(rightArea, "clock");
                break;
            default:
                moveViewToGroupAt(centerArea, "clock", 0);
                break;
        }
    }

    public void setClockHidden(boolean hide) {
        View clock = statusBarView.findViewById(getResourceId("clock"));
        ViewGroup.LayoutParams lp = clock.getLayoutParams();
        // Collapses the clock by width alone and leaves its visibility untouched.
        lp.width = hide ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
        clock.setLayoutParams(lp);
    }

    protected void switchSignalCluster(boolean enable) {
        if (enable) {
            buildSignalCluster();
        } else {
            buildSignalClusterFallback();
        }
    }

    protected View findStatusView(String name) {
        int id = getResourceId(name);
        // Returns null when the name does not resolve to an id.
        return id != 0 ? statusBarView.findViewById(id) : null;
    }

    protected void refreshState() {
        applyState(clockPending);
    }

    /**
     * The list order fixes the style indices used by applyStyleToTextViews: 0 clock, 1 operator
     * name, 2 battery percent, 3 rate.
     */
    protected void collectStatusTextViews() {
        if (statusTextViews == null) {
            statusTextViews = new ArrayList<>();
            statusTextViews.add((TextView) statusBarView.findViewById(getResourceId("clock")));
            statusTextViews.add(getOperatorNameView());
            statusTextViews.add((TextView) statusBarView.findViewById(getResourceId("battery_percent")));
            statusTextViews.add((TextView) statusBarView.findViewById(getResourceId("rate")));
        }
    }

    protected void ensureContainers(boolean setupPending) {
        boolean spacer = currentState[0] == 1;
        // The center area takes width 0 and weight 1, so it fills the space left over. On the
        // first call the areas are appended to the status bar in the order center, left, right.
        centerArea = ensureLayout(centerArea, 0, 1, statusBarView);
        leftArea = ensureLayout(leftArea, ViewGroup.LayoutParams.WRAP_CONTENT, 0, statusBarView);
        boolean notificationsRight = currentState[2] == 1;
        // With the clock on the left, the right area also gets weight 1 and shares free space with
        // the center. A spacer is added unless the notifications are on the right.
        rightArea = ensureLayoutWithSpacer(rightArea, spacer ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT, spacer ? 1 : 0, spacer && !notificationsRight, statusBarView);
    }

    protected int getResourceId(String name) {
        // Ids are resolved against the SystemUI package, not this module's package.
        return StatusBarViews.getViewId(resources, ConstUtils.SYSTEM_UI_PACKAGE_NAME, name);
    }

    /**
     * Created lazily, once.
     */
    protected TextView getOperatorNameView() {
        if (operatorNameView == null) {
            operatorNameView = new OperatorNameView(statusBarView.getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            operatorNameView.setIncludeFontPadding(false);
            operatorNameView.setLayoutParams(layoutParams);
            // Uses the same pixel size and typeface as the clock.
            operatorNameView.setTextSize(0, clockTextSize);
            operatorNameView.setTypeface(typeface);
            operatorNameView.setGravity(Gravity.CENTER_VERTICAL);
            operatorNameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            operatorNameView.setSingleLine(true);
        }
        return operatorNameView;
    }

    /**
     * Swaps the target for a full-size ScaleContainer placed at the same index in the same parent,
     * with the target inside it.
     */
    protected ScaleContainer wrapWithScaleContainer(View target) {
        ScaleContainer container = new ScaleContainer(target.getContext());
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        parent.removeView(target);
        container.addView(target);
        parent.addView(container, index);
        return container;
    }

    protected ViewGroup buildSignalCluster() {
        // Puts signal_cluster first in the center area, then appends vpn and wifi_combo inside it.
        ViewGroup cluster = (ViewGroup) moveViewToGroupAt(centerArea, "signal_cluster", 0);
        moveViewToGroup(cluster, "vpn");
        moveViewToGroup(cluster, "wifi_combo");
        return cluster;
    }

    protected void setBatteryPercentVisible(boolean visible) {
        StatusBarViews.moveBatteryView(statusBarView, "battery_percent", visible);
    }

    protected ViewGroup buildSignalClusterFallback() {
        View statusIcons = statusBarView.findViewById(getResourceId("statusIcons"));
        ViewGroup parent = (ViewGroup) statusIcons.getParent();
        // Puts the cluster back right after statusIcons. Inserting wifi_combo and then vpn at
        // index 0 leaves vpn before wifi_combo at the front.
        ViewGroup cluster = (ViewGroup) moveViewToGroupAt(parent, "signal_cluster", parent.indexOfChild(statusIcons) + 1);
        moveViewToGroupAt(cluster, "wifi_combo", 0);
        moveViewToGroupAt(cluster, "vpn", 0);
        return cluster;
    }

    public void setIconPadding(boolean enable) {
        // Sets 2dp of left and right padding when enabled and 6dp otherwise; top and bottom
        // padding are kept.
        int padding = DisplayUtils.dpToPx(statusBarView.getContext(), enable ? 2.0f : 6.0f);
        statusBarView.setPadding(padding, statusBarView.getPaddingTop(), padding, statusBarView.getPaddingBottom());
    }

    protected View moveViewToGroup(ViewGroup group, String name) {
        return moveViewWithFallback(group, name, -1, null);
    }

    protected View moveViewToGroupAt(ViewGroup group, String name, int index) {
        return moveViewWithFallback(group, name, index, null);
    }

    /**
     * An index of -1 appends. The moved view is returned. When the name is not found, a non-empty
     * fallback name is moved instead, but the result is still null.
     */
    protected View moveViewWithFallback(ViewGroup group, String name, int index, String fallbackName) {
        View view = null;
        int id = getResourceId(name);
        View child = statusBarView.findViewById(id);
        if (child != null) {
            ((ViewGroup) child.getParent()).removeView(child);
            group.addView(child, index);
            view = child;
        } else if (StringUtils.isNotEmpty(fallbackName)) {
            moveViewWithFallback(group, fallbackName, index, null);
        }
        return view;
    }

    protected LinearLayout createLayout(int width, int weight) {
        LinearLayout layout = new LinearLayout(statusBarView.getContext());
        // A new layout has no params, so setLayoutWeight builds LinearLayout params with
        // MATCH_PARENT height.
        setLayoutWeight(layout, width, weight);
        return layout;
    }

    /**
     * The first call creates the layout and appends it to the parent; later calls only update its
     * width and weight.
     */
    protected LinearLayout ensureLayout(LinearLayout layout, int width, int weight, ViewGroup parent) {
        if (layout == null) {
            layout = createLayout(width, weight);
            parent.addView(layout);
        } else {
            setLayoutWeight(layout, width, weight);
        }
        return layout;
    }

    protected LinearLayout ensureLayoutWithSpacer(LinearLayout layout, int targetWidth, int targetWeight, boolean spacerEnabled, ViewGroup parent) {
        if (layout == null) {
            layout = createLayout(targetWidth, targetWeight);
            if (spacerEnabled) {
                spacerView = createLayout(targetWidth, targetWeight);
                layout.addView(spacerView, 0);
            }
            parent.addView(layout);
        } else {
            setLayoutWeight(layout, targetWidth, targetWeight);
            // Four cases: enabled with no spacer adds one at index 0; disabled with a spacer
            // removes it; enabled with a spacer, or disabled without one, changes nothing.
            if (spacerEnabled || spacerView == null) {
                if (spacerEnabled && spacerView == null) {
                    spacerView = createLayout(targetWidth, targetWeight);
                    layout.addView(spacerView, 0);
                }
            } else {
                layout.removeView(spacerView);
                spacerView = null;
            }
        }
        return layout;
    }

    protected void setupDateAndSystemArea() {
        // Appends date_stub to the center area, or date when date_stub is absent.
        moveViewWithFallback(centerArea, "date_stub", -1, "date");
        moveViewToGroup(rightArea, "system_icon_area");
        clockPending = false;
    }

    public void applyScale(float scale, int alignment) {
        // Containers are created only for a scale below 1. Once they exist they stay, and later
        // calls with any scale update them. setSecondaryView must be called before a scale below 1
        // for that view to be wrapped.
        if (scale < 1.0f) {
            if (primaryContainer == null) {
                primaryContainer = wrapWithScaleContainer(statusBarView);
            }
            if (secondaryView != null && secondaryContainer == null) {
                secondaryContainer = wrapWithScaleContainer(secondaryView);
            }
        }
        ScaleContainer.Position pos = ScaleContainer.positionFor(alignment);
        if (primaryContainer != null) {
            primaryContainer.setScale(scale);
            primaryContainer.setPosition(pos);
        }
        if (secondaryContainer != null) {
            secondaryContainer.setScale(scale);
            secondaryContainer.setPosition(pos);
        }
    }

    public void setMode(int mode) {
        presetMode = mode;
        // Mode -1 uses defaultState, and 1 and 2 use the presets. Any other value, for example 5,
        // selects a fresh zero array and resets presetMode to 0.
        switch (mode) {
            case -1:
                currentState = defaultState;
                break;
            default:
                currentState = new int[]{0, 0, 0, 0, 0, 0};
                presetMode = 0;
                break;
            case 1:
                currentState = presetVisible;
                break;
            case 2:
                currentState = presetAlt;
                break;
        }
        refreshState();
    }

    public void setState(int clock, boolean cluster, boolean notification, boolean connectionRate, boolean battery, boolean operator) {
        // Clock values of 3 or more fall back to 0, which means centered. Negative values are kept
        // unchanged.
        defaultState[0] = clock >= 3 ? 0 : clock;
        defaultState[1] = cluster ? 1 : 0;
        defaultState[2] = notification ? 1 : 0;
        defaultState[3] = connectionRate ? 1 : 0;
        defaultState[4] = battery ? 1 : 0;
        defaultState[5] = operator ? 1 : 0;
        // Re-selects the current mode, so these values take effect only when presetMode is -1. The
        // second refresh finds nothing changed.
        setMode(presetMode);
        refreshState();
    }

    public void setSecondaryView(View view) {
        secondaryView = view;
    }

    protected void setLayoutWeight(View view, int width, int weight) {
        // Expects LinearLayout params or none; when there are none, it creates them with
        // MATCH_PARENT height.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        params.weight = weight;
        params.width = width;
        view.setLayoutParams(params);
    }

    public void setOperatorName(String name) {
        if (operatorNameView != null) {
            operatorNameView.setText(name);
        }
    }

    public void applyStyleToTextViews(String boldIndices, String italicIndices, int sizePercent) {
        List<TextView> views = getStatusTextViews();
        if (views.size() > 0) {
            for (int i = 0; i < views.size(); i++) {
                boolean isBold = false;
                // Matching uses substrings, so "02" makes the clock and the battery percent bold,
                // and "13" makes the operator name and the rate italic.
                if (boldIndices != null && boldIndices.contains("" + i)) {
                    isBold = true;
                }
                boolean hasItalic = false;
                if (italicIndices != null && italicIndices.contains("" + i)) {
                    hasItalic = true;
                }
                applyTextStyle(views.get(i), isBold, hasItalic, sizePercent);
            }
        }
    }

    public void setNavButtonsVisible(boolean backVisible, boolean menuVisible) {
        // The back and menu buttons are searched in the status bar's parent, not in the status bar
        // itself.
        ViewGroup parent = (ViewGroup) statusBarView.getParent();
        View back = parent.findViewById(getResourceId("back_button"));
        View menu = parent.findViewById(getResourceId("menu_button"));
        applyButtonVisibility(back, backVisible);
        applyButtonVisibility(menu, menuVisible);
    }

    protected void updateConnectionRate(boolean inCenter) {
        if (inCenter) {
            int pos = -1;
            // When moved to the center, the rate goes just after the signal cluster. Without a
            // cluster it goes just before the notification area, and otherwise it is appended.
            View cluster = centerArea.findViewById(getResourceId("signal_cluster"));
            if (cluster != null) {
                pos = centerArea.indexOfChild(cluster) + 1;
            } else {
                View notif = centerArea.findViewById(getResourceId("notification_icon_area"));
                if (notif != null) {
                    pos = centerArea.indexOfChild(notif);
                }
            }
            moveViewToGroupAt(centerArea, "connection_rate", pos);
        } else {
            // Out of the center, the rate becomes the first child of the group that holds
            // statusIcons.
            ViewGroup parent = (ViewGroup) statusBarView.findViewById(getResourceId("statusIcons")).getParent();
            moveViewToGroupAt(parent, "connection_rate", 0);
        }
    }

    public void setBatteryHidden(boolean hidden) {
        View battery = statusBarView.findViewById(getResourceId("battery"));
        battery.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    protected List<TextView> getStatusTextViews() {
        // The layout tweaks are applied only on the first call, when the list is built.
        if (statusTextViews == null) {
            collectStatusTextViews();
            for (TextView tv : statusTextViews) {
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setIncludeFontPadding(false);
                ViewGroup.LayoutParams lp = tv.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
            }
        }
        return statusTextViews;
    }

    protected void applyState(boolean setupPending) {
        // Example: mode 0 with clockPending still true skips everything. The first non-zero mode
        // runs the one-time date and system-area setup.
        boolean ensureLayout = !setupPending || presetMode != 0;
        if (ensureLayout) {
            ensureContainers(setupPending);

            if (setupPending) {
                setupDateAndSystemArea();
                clockPending = false;
            }

            // Slots run in this order: cluster, notifications, rate, battery, clock, operator. The
            // rate runs after the cluster so that its position can depend on where the cluster
            // sits. If the cluster and a centered clock change in the same pass, both are inserted
            // at center index 0, so the clock ends up before the cluster.
            if (lastState[1] != currentState[1]) {
                switchSignalCluster(currentState[1] == 1);
                placeOperatorName(currentState[1] == 1);
                updateOperatorVisibility();
            }

            if (lastState[2] != currentState[2]) {
                updateNotificationIcons(currentState[2] == 1);
            }

            if (lastState[3] != currentState[3]) {
                updateConnectionRate(currentState[3] == 1);
            }

            if (lastState[4] != currentState[4]) {
                setBatteryPercentVisible(currentState[4] == 1);
            }

            if (lastState[0] != currentState[0]) {
                updateClockPosition();
                placeOperatorName(currentState[1] == 1);
                updateOperatorVisibility();
            }

            if (lastState[5] != currentState[5]) {
                placeOperatorName(currentState[1] == 1);
                updateOperatorVisibility();
            }

            // Copies values rather than the reference, so lastState never aliases a preset or
            // defaultState.
            System.arraycopy(currentState, 0, lastState, 0, currentState.length);
        }
    }
}
