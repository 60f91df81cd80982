/*
 * Shows the current lunar date while its calendar flag is on and hides itself otherwise. On attach
 * it creates the calendar and a receiver that refreshes the text on each minute tick and on time,
 * timezone and configuration changes; the receiver is removed on detach. The show flags, changed
 * through the setters, decide both the format string built in updateFormat and the options passed
 * to the calendar's format call.
 */
package com.nortetia.flyme.hook.controls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.widget.TextView;

import com.nortetia.flyme.common.contacts.LunarCalendar;

public class LunarTextView extends TextView {

    private BroadcastReceiver timeReceiver;

    private LunarCalendar calendar;
    private String currentFormat;
    /**
     * Base of the format string, to which the ear and zodiac flags append parts.
     */
    private String defaultFormat = "农历mm月dd";
    private boolean showCalendar, showEar, showFest, showSolar, showTerm, showZodiac;

    public LunarTextView(Context context) {
        super(context);
    }

    public LunarTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LunarTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void refreshText() {
        if (showCalendar) {
            // The calendar is created only on attach, so this needs a view that has been attached;
            // the update brings the date up to the current time before formatting.
            calendar.update();
            setText(calendar.format(currentFormat, 5, showSolar, showFest, showTerm));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        calendar = new LunarCalendar(1, true, true, 1, true);
        calendar.update();

        timeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshText();
            }
        };

        updateFormat();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);

        // Passing the view's handler delivers the broadcasts on the view's thread, so refreshText
        // can set the text directly.
        getContext().registerReceiver(timeReceiver, filter, null, getHandler());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(timeReceiver);
    }

    public void updateFormat() {
        // Visibility follows the flag even before attach, but the format is built only while
        // attached because refreshText needs the calendar; onAttachedToWindow calls this method
        // again.
        setVisibility(showCalendar ? VISIBLE : GONE);
        if (isAttachedToWindow()) {
            currentFormat = defaultFormat;
            if (showEar) {
                // With both extra flags on, the format becomes the default plus " MM DD" plus "
                // yy".
                currentFormat += " MM DD";
            }
            if (showZodiac) {
                currentFormat += " yy";
            }
            refreshText();
        }
    }

    public void setDefaultFormat(String format) {
        // Takes effect only at the next updateFormat, such as the next attach or flag change.
        defaultFormat = format;
    }

    public void setShowCalendar(boolean show) {
        if (showCalendar != show) {
            showCalendar = show;
            updateFormat();
        }
    }

    public void setShowEar(boolean show) {
        if (showEar != show) {
            showEar = show;
            updateFormat();
        }
    }

    public void setShowFest(boolean show) {
        if (showFest != show) {
            showFest = show;
            updateFormat();
        }
    }

    public void setShowSolar(boolean show) {
        if (showSolar != show) {
            showSolar = show;
            updateFormat();
        }
    }

    public void setShowTerm(boolean show) {
        if (showTerm != show) {
            showTerm = show;
            updateFormat();
        }
    }

    public void setShowZodiac(boolean show) {
        if (showZodiac != show) {
            showZodiac = show;
            updateFormat();
        }
    }
}
