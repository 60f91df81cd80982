/*
 * A text field that shows the platform's clear-cancel icon as its right compound drawable whenever
 * it holds at least one character, and empties itself when a touch is released over that icon. The
 * constructor prepares the icon and adds a text watcher. Each edit reruns updateClearIcon, which
 * swaps only the right drawable. onTouchEvent checks that right slot before treating a release as
 * a tap on the button.
 */
package com.nortetia.xzgzs.tools.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Search box with a clear button at its right end, shown while it holds text. A tap on the button
 * empties the box.
 */
public class ClearEditText extends EditText {

    private Drawable clearIcon;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the intrinsic size
        // is set once here; the same width also sizes the tap zone in onTouchEvent.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        // Runs once at construction so a box inflated with preset text starts with the button
        // showing.
        updateClearIcon();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
    }

    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        // Index 2 is the right slot; the left, top and bottom drawables are passed back unchanged
        // so any set in layout survive.
        setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? clearIcon : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit zone is an icon-wide strip just inside the right padding, e.g. width 300,
        // padding 10 and icon 48 give x >= 242; the slot check ignores taps while the box is
        // empty.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearIcon.getBounds().width()) {
            // Emptying the text fires afterTextChanged, which takes the icon away again.
            setText("");
            // Returning true consumes the release so the base EditText does not also handle it.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
