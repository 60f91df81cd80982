/*
 * Static helpers that reshape the status bar's view tree. They do a cached id lookup, swap a child
 * for an operator name view, add a one-dp battery line at the top, and move an icon beside the
 * battery.
 */
package com.nortetia.flyme.hook.systemui;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.DisplayUtils;
import com.nortetia.flyme.hook.controls.LineBatteryView;
import com.nortetia.flyme.hook.controls.OperatorNameView;

public class StatusBarViews {
    /**
     * Keyed by package + "$" + name. Results of 0 are cached too, so a missing name is not looked
     * up twice.
     */
    private static ArrayMap<String, Integer> idCache = new ArrayMap<>();

    /**
     * Returns 0 if the lookup throws.
     */
    public static int getViewId(Resources res, String ownPkg, String name) {
        try {
            int resId;
            String key = ownPkg + "$" + name;
            if (idCache.containsKey(key)) {
                resId = idCache.get(key);
            } else {
                resId = res.getIdentifier(name, "id", ownPkg);
                idCache.put(key, resId);
            }
            return resId;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return 0;
    }

    public static View replaceWithOperatorView(ViewGroup parent, View child) {

        // Index and params are read before removal, so the operator view takes the same slot and
        // size. Copying the id keeps lookups by that id working.
        int index = parent.indexOfChild(child);
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        OperatorNameView opView = new OperatorNameView(child.getContext());
        opView.setLayoutParams(lp);
        opView.setTextSize(14);
        opView.setGravity(Gravity.CENTER_VERTICAL);
        opView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        opView.setSingleLine(true);
        parent.removeView(child);

        opView.setId(child.getId());
        parent.addView(opView, index);
        return opView;
    }

    public static void addBatteryLineView(ViewGroup parent) {
        Context ctx = parent.getContext();
        LineBatteryView batteryView = new LineBatteryView(ctx);
        // A FrameLayout parent gets TOP gravity; any other parent receives RelativeLayout params
        // aligned to its top.
        if (parent instanceof FrameLayout) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(ctx, 1));
            lp.gravity = Gravity.TOP;
            batteryView.setLayoutParams(lp);
        } else {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(ctx, 1));
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            batteryView.setLayoutParams(lp);
        }
        parent.addView(batteryView);
    }

    // 将指定视图移动到电池图标的左侧或右侧
    public static void moveBatteryView(ViewGroup systemIconView, String positionId, boolean isLeft) {
        Resources res = systemIconView.getResources();
        int positionIconId = res.getIdentifier(positionId, "id", ConstUtils.SYSTEM_UI_PACKAGE_NAME);
        int batteryIconId = res.getIdentifier("battery", "id", ConstUtils.SYSTEM_UI_PACKAGE_NAME);
        View positionView = systemIconView.findViewById(positionIconId);

        // The icon is removed before the battery's index is read, so when both share a parent the
        // index is taken after the removal.
        ViewGroup positionParent = (ViewGroup) positionView.getParent();
        positionParent.removeView(positionView);

        View batteryView = systemIconView.findViewById(batteryIconId);

        ViewGroup batteryParent = (ViewGroup) batteryView.getParent();
        int index = batteryParent.indexOfChild(batteryView);
        // Inserts at index for left or index + 1 for right, but appends with -1 when the child
        // count is below index + 1 or index + 2. With the battery at 2 of 3 children: left gives
        // 2, before the battery; right gives 3 < 4, so it appends after the battery.
        batteryParent.addView(positionView, batteryParent.getChildCount() < index + (isLeft ? 1 : 2) ? -1 : index + (isLeft ? 0 : 1));
    }
}
