/*
 * Draws a vertical strip of index labels, one equal slot per entry of LETTERS, and turns touches
 * on it into letter selections. dispatchTouchEvent maps the touch height to a slot. Whenever the
 * slot changes it tells the listener, shows the letter in the optional overlay TextView and
 * redraws so onDraw highlights it. Lifting or cancelling clears the highlight and hides the
 * overlay.
 */
package com.nortetia.xzgzs.tools.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.nortetia.flyme.common.utils.DisplayUtils;
import com.nortetia.xzgzs.tools.R;

public class SideBar extends View {

    private OnTouchingLetterChangedListener listener;

    /**
     * The length of this array sets both the slot count used for touches and the rows drawn.
     */
    public static String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H",
            "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
            "V", "W", "X", "Y", "Z", "#"};

    /**
     * -1 means no letter is selected, so the first touch in any slot counts as a change.
     */
    private int currentIndex = -1;
    private Paint paint = new Paint();

    private TextView textView;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldIndex = currentIndex;
        final OnTouchingLetterChangedListener listener = this.listener;
        // Touch height scaled to a slot: on a 540 px bar, y = 100 gives (int)(100 / 540 * 27) = 5,
        // the letter F; slots outside 0..26 are ignored below.
        final int c = (int) (y / getHeight() * LETTERS.length);

        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackground(new ColorDrawable(0x00000000));
                currentIndex = -1;
                invalidate();
                if (textView != null) {
                    textView.setVisibility(INVISIBLE);
                }
                break;

            default:
                // The pressed background is applied on every event other than up or cancel, even
                // when the slot is unchanged or out of range.
                setBackgroundResource(R.drawable.sidebar_pressed);
                if (oldIndex != c) {
                    if (c >= 0 && c < LETTERS.length) {
                        if (listener != null) {
                            listener.onTouchingLetterChanged(LETTERS[c]);
                        }
                        if (textView != null) {
                            textView.setText(LETTERS[c]);
                            textView.setVisibility(VISIBLE);
                        }

                        currentIndex = c;
                        invalidate();
                    }
                }
                break;
        }
        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Integer slot height: 540 / 27 = 20 px, so letter i has its baseline at the bottom of its
        // slot, 20 * (i + 1), and is centered by its measured width.
        int singleHeight = height / LETTERS.length;

        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(Color.rgb(33, 65, 98));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(DisplayUtils.spToPx(getContext(), 10));

            if (i == currentIndex) {
                paint.setColor(Color.parseColor("#3399ff"));
                paint.setFakeBoldText(true);
            }
            float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2;
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(LETTERS[i], xPos, yPos, paint);
            // Reset clears the highlight color and fake bold, which is why every attribute is set
            // again at the top of the loop.
            paint.reset();
        }
    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

}
