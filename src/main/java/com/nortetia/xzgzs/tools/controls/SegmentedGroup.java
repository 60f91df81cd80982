/*
 * Restyles the radio buttons inside a RadioGroup so they read as one segmented control. Each child
 * gets a text-color state list and a background that switches between two tinted GradientDrawable
 * shapes, whose corner radii CornerRadiusHelper picks from the child's position and the group's
 * orientation. updateChildren drives this after inflation and on tint changes. It also gives every
 * child except the last a negative margin, so neighboring borders overlap into a single line.
 */
package com.nortetia.xzgzs.tools.controls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.nortetia.xzgzs.tools.R;

/**
 * This class is a RadioGroup class that modifies the view of the RadioButtons
 * to look like a segmented control.
 * <p/>
 * When adding RadioButtons to this layout, adjust the layout_weight parameter
 * in order to evenly distribute the control width along the children.
 */
public class SegmentedGroup extends RadioGroup {

    /**
     * Field initializers run before the constructor body, so readAttributes can overwrite these
     * defaults before CornerRadiusHelper captures cornerRadius.
     */
    private int tintColor = getResources().getColor(R.color.segment_tint);
    private int strokeWidth = (int) getResources().getDimension(R.dimen.segment_stroke_width);
    private int checkedTextColor = Color.WHITE;
    private Float cornerRadius = getResources().getDimension(R.dimen.segment_corner_radius);
    private CornerRadiusHelper drawables;
    private Resources resources = getResources();

    public SegmentedGroup(Context context) {
        super(context);
        // The radius is fixed into the helper's arrays here; later changes to cornerRadius do not
        // reach it.
        drawables = new CornerRadiusHelper(cornerRadius);
    }

    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        drawables = new CornerRadiusHelper(cornerRadius);
    }

    private void readAttributes(AttributeSet attrs) {
        // The finally block recycles the array even if reading throws.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.SegmentedGroup, 0, 0);
        try {
            strokeWidth = (int) a.getDimension(R.styleable.SegmentedGroup_sgStrokeWidth, getResources().getDimension(R.dimen.segment_stroke_width));
            cornerRadius = a.getDimension(R.styleable.SegmentedGroup_sgCornerRadius, getResources().getDimension(R.dimen.segment_corner_radius));
            tintColor = a.getColor(R.styleable.SegmentedGroup_sgTintColor, getResources().getColor(R.color.segment_tint));
            checkedTextColor = a.getColor(R.styleable.SegmentedGroup_sgTintTextColor, getResources().getColor(android.R.color.white));
        } finally {
            a.recycle();
        }
    }

    @SuppressWarnings("deprecation")
    private void styleButton(View button) {
        int checkedId = drawables.getCheckedDrawableId();
        int uncheckedId = drawables.getUncheckedDrawableId();
        // ColorStateList uses the first state set that matches: a pressed button is gray whatever
        // its checked state, otherwise unchecked text takes the tint color and checked text takes
        // checkedTextColor.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{-android.R.attr.state_pressed, -android.R.attr.state_checked},
                new int[]{-android.R.attr.state_pressed, android.R.attr.state_checked}
        };
        int[] colors = new int[]{
                Color.GRAY,
                tintColor,
                checkedTextColor
        };
        // The casts that follow require Button children and drawable resources that inflate to
        // GradientDrawable; the checked shape is filled and stroked with the tint, the unchecked
        // one only stroked.
        ColorStateList colorStateList = new ColorStateList(states, colors);
        ((Button) button).setTextColor(colorStateList);
        // mutate gives each button its own drawable state, so the colors and radii set here do not
        // spread to other drawables loaded from the same resource.
        Drawable checked = resources.getDrawable(checkedId).mutate();
        Drawable unchecked = resources.getDrawable(uncheckedId).mutate();
        ((GradientDrawable) checked).setColor(tintColor);
        ((GradientDrawable) checked).setStroke(strokeWidth, tintColor);
        ((GradientDrawable) unchecked).setStroke(strokeWidth, tintColor);
        ((GradientDrawable) checked).setCornerRadii(drawables.getCornerRadii(button));
        ((GradientDrawable) unchecked).setCornerRadii(drawables.getCornerRadii(button));
        // The two state sets are mutually exclusive, so adding unchecked first does not change
        // which shape is chosen.
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[]{-android.R.attr.state_checked}, unchecked);
        sld.addState(new int[]{android.R.attr.state_checked}, checked);
        // setBackground exists only from API 16; older releases use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            button.setBackground(sld);
        } else {
            button.setBackgroundDrawable(sld);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        updateChildren();
    }

    /**
     * Updates the children's drawable states and layout params.
     */
    public void updateChildren() {
        // Children added after inflation are styled only when this runs again.
        int count = super.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            styleButton(child);
            // The last child is styled but keeps its layout params, since nothing follows it to
            // overlap.
            if (i == count - 1) {
                return;
            }

            /* Overlap the borders of adjacent buttons */
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            // The new params copy only width, height and weight, so any other margins or gravity
            // on the child are dropped; because the margin is set rather than added, repeated
            // calls do not build up overlap.
            LayoutParams newParams = new LayoutParams(
                    params.width, params.height, params.weight);

            if (getOrientation() == LinearLayout.HORIZONTAL) {
                // A negative end margin of strokeWidth pulls the next child over this one's
                // border: with a 2 px stroke the next button starts 2 px inside this one, so the
                // two strokes draw as one.
                newParams.setMargins(0, 0, -strokeWidth, 0);
            } else {
                newParams.setMargins(0, 0, 0, -strokeWidth);
            }
            child.setLayoutParams(newParams);
        }

    }

    public void setTintColor(int tintColor) {
        // updateChildren rebuilds every child's drawables, so the new tint shows at once.
        this.tintColor = tintColor;
        updateChildren();
    }

    /**
     * Auxiliary class to help set the corner radii.
     */
    private class CornerRadiusHelper {
        private final int checkedDrawableId = R.drawable.segment_checked;
        private final int uncheckedDrawableId = R.drawable.segment_unchecked;

        /**
         * Each array holds eight values, x and y radius pairs for top-left, top-right,
         * bottom-right and bottom-left, the order GradientDrawable.setCornerRadii expects.
         */
        private final float[] horizontalFirstRadii;
        private final float[] horizontalLastRadii;
        private final float[] middleRadii;
        private final float[] singleRadii;

        private final float[] verticalFirstRadii;
        private final float[] verticalLastRadii;

        private float radius;
        /**
         * A 0.1 dp radius is used for corners meant to look square.
         */
        private final float gapSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.1f, getResources().getDisplayMetrics());

        /**
         * Both start at -1 so the first lookup always computes; afterwards they cache the last
         * position asked for.
         */
        private int childCount = -1;
        private int childIndex = -1;
        private float[] currentRadii;

        /**
         * @param radius The radius size for the corner.
         */
        public CornerRadiusHelper(float radius) {
            this.radius = radius;
            // Horizontal first rounds the left corners and horizontal last the right ones;
            // vertical first rounds the top and vertical last the bottom; middle rounds none and
            // single rounds all four.
            horizontalFirstRadii = new float[]{
                    this.radius, this.radius, gapSize, gapSize,
                    gapSize, gapSize, this.radius, this.radius};
            horizontalLastRadii = new float[]{
                    gapSize, gapSize, this.radius, this.radius,
                    this.radius, this.radius, gapSize, gapSize};
            middleRadii = new float[]{
                    gapSize, gapSize, gapSize, gapSize,
                    gapSize, gapSize, gapSize, gapSize};
            singleRadii = new float[]{
                    this.radius, this.radius, this.radius, this.radius,
                    this.radius, this.radius, this.radius, this.radius};
            verticalFirstRadii = new float[]{
                    this.radius, this.radius, this.radius, this.radius,
                    gapSize, gapSize, gapSize, gapSize};
            verticalLastRadii = new float[]{
                    gapSize, gapSize, gapSize, gapSize,
                    this.radius, this.radius, this.radius, this.radius};
        }

        private int getChildCount() {
            return SegmentedGroup.this.getChildCount();
        }

        private int indexOfChild(View child) {
            return SegmentedGroup.this.indexOfChild(child);
        }

        /**
         * Determines the radii array to be returned when
         * {@code getCornerRadii} is called.
         *
         * @param count The total number of buttons in the RadioGroup
         * @param index The index of the current button
         */
        @SuppressWarnings("deprecation")
        private void updateRadii(int count, int index) {
            // The cache is keyed on count and index only, so styleButton's second getCornerRadii
            // call for the same button returns at once.
            if (childCount == count && childIndex == index) {
                /* Avoid unnecessary computation */
                return;
            }

            childCount = count;
            childIndex = index;
            // Three horizontal buttons get first radii at index 0, middle at 1 and last at 2; an
            // index of -1, for a view not in the group, falls through to middle when there are
            // several children.
            if (childCount == 1) {
                currentRadii = singleRadii;
            } else if (childIndex == 0) {
                currentRadii = (getOrientation() == LinearLayout.HORIZONTAL) ?
                        horizontalFirstRadii : verticalFirstRadii;
            } else if (childIndex == childCount - 1) {
                currentRadii = (getOrientation() == LinearLayout.HORIZONTAL) ?
                        horizontalLastRadii : verticalLastRadii;
            } else {
                currentRadii = middleRadii;
            }
        }

        public int getUncheckedDrawableId() {
            return uncheckedDrawableId;
        }

        public int getCheckedDrawableId() {
            return checkedDrawableId;
        }

        public float[] getCornerRadii(View child) {
            updateRadii(getChildCount(), indexOfChild(child));
            return currentRadii;
        }
    }
}
