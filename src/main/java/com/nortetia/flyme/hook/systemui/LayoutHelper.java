/*
 * Wraps one root view group and a resource package so views can be found and moved by id name. It
 * also offers small layout helpers. Names resolve through getIdentifier against resPkg, using the
 * root's Resources.
 */
package com.nortetia.flyme.hook.systemui;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class LayoutHelper {
    private ViewGroup root;
    private Resources res;
    private String resPkg;

    public LayoutHelper(ViewGroup root, String resPkg) {
        this.root = root;
        this.res = this.root.getResources();
        this.resPkg = resPkg;
    }

    public View findViewByName(String name) {
        // An unknown name makes getIdentifier return 0, which is then passed to findViewById.
        int resId = this.res.getIdentifier(name, "id", this.resPkg);
        return this.root.findViewById(resId);
    }

    public LinearLayout createLinearLayout(int width, int height) {
        LinearLayout layout = new LinearLayout(this.root.getContext());
        layout.setLayoutParams(new LinearLayout.LayoutParams(width, height));

        return layout;
    }

    /**
     * Zeroes padding always, and zeroes margins only when the params support them. With recursive
     * set, it repeats for every descendant.
     */
    public void clearMargins(View v, boolean recursive) {
        v.setPadding(0, 0, 0, 0);
        if (v.getLayoutParams() != null &&
                v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            lp.bottomMargin = 0;
            lp.topMargin = 0;
            lp.leftMargin = 0;
            lp.rightMargin = 0;
            // Setting the params again makes the view request a new layout, so the zeroed margins
            // take effect.
            v.setLayoutParams(lp);
        }
        if (recursive && v instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) v;
            for (int i = 0; i < parent.getChildCount(); i++) {
                clearMargins(parent.getChildAt(i), true);
            }
        }
    }

    public void moveViewById(ViewGroup parent, int layoutId, int index) {
        // The view is searched under the root, not under the target parent.
        View v = this.root.findViewById(layoutId);
        this.moveView(parent, v, index);
    }

    /**
     * v must already have a ViewGroup parent, or the cast or removeView call fails. It is removed
     * first because addView throws if the view still has a parent. An index of -1 appends.
     */
    public void moveView(ViewGroup parent, View v, int index) {
        ViewGroup oldParent = (ViewGroup) v.getParent();
        oldParent.removeView(v);
        parent.addView(v, index);
    }

    public void moveViewByName(ViewGroup parent, String name, int index) {
        int layoutId = this.res.getIdentifier(name, "id", this.resPkg);
        this.moveViewById(parent, layoutId, index);
    }

}
