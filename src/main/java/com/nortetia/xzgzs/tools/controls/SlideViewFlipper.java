/*
 * Lets the user swipe between a ViewFlipper's children: touches go to a GestureDetector, and a
 * fling whose horizontal travel exceeds 120 px shows the next child when moving left and the
 * previous one when moving right.
 */
package com.nortetia.xzgzs.tools.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

public class SlideViewFlipper extends ViewFlipper implements
        GestureDetector.OnGestureListener {
    private GestureDetector gestureDetector;

    public SlideViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, this);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        boolean ret = false;
        // Start x 400 and end x 250 give 150 > 120, so the next child is shown; travel of exactly
        // 120 either way changes nothing.
        if (e1.getX() - e2.getX() > 120) {
            this.showNext();
            ret = true;
        } else if (e1.getX() - e2.getX() < -120) {
            this.showPrevious();
            ret = true;
        }
        return ret;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        return;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Claiming the down event lets the detector receive the rest of the gesture and report a
        // fling.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

}
