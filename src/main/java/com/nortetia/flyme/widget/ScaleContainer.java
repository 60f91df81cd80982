package com.nortetia.flyme.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds one view and draws it scaled, keeping the side that the position names in place and the
 * view vertically centred.
 */
public class ScaleContainer extends FrameLayout {

    public enum Position {
        LEFT, CENTER, RIGHT
    }

    private float scale = 1.0f;
    private Position position = Position.LEFT;

    public ScaleContainer(Context context) {
        super(context);
    }

    /**
     * Alignment 1 is the centre and 2 the right side; any other value is the left side.
     */
    public static Position positionFor(int alignment) {
        switch (alignment) {
            case 1:
                return Position.CENTER;
            case 2:
                return Position.RIGHT;
            default:
                return Position.LEFT;
        }
    }

    public void setScale(float scale) {
        this.scale = scale;
        requestLayout();
    }

    public void setPosition(Position position) {
        this.position = position;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setPivotX(position == Position.LEFT ? 0 : position == Position.RIGHT ? child.getWidth() : child.getWidth() / 2f);
            child.setPivotY(child.getHeight() / 2f);
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
