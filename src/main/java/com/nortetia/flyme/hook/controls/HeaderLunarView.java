/*
 * Shows the lunar-date text of its parent class and also controls the visibility of a separate
 * carrier TextView. While attached, it listens for setting changes and maps each known key to one
 * display flag of the parent. The value "1" means on, and any other value, null included, means
 * off. The carrier view is handed in from outside through setHeaderCarrier, and the hide flag can
 * arrive before or after it, since whichever comes second applies the stored state.
 */
package com.nortetia.flyme.hook.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.remote.tools.policy.ShareManager;

public class HeaderLunarView extends LunarTextView {

    private TextView carrierView;
    private boolean hideCarrier;

    private ShareManager.ConfigListener settingListener;

    public HeaderLunarView(Context context) {
        super(context);
    }

    public HeaderLunarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderLunarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new listener is built on each attach and unregistered on detach, so a view attached
        // again later registers again with only one listener live per attachment.
        settingListener = new ShareManager.ConfigListener() {
            @Override
            public void onConfigChanged(Context context, String key, String value) {
                boolean enabled = "1".equals(value);
                if (ConstUtils.LUNAR_CALENDAR_SHOW.equals(key)) {
                    setShowCalendar(enabled);
                } else if (ConstUtils.LUNAR_SHOW_ZODIAC.equals(key)) {
                    setShowZodiac(enabled);
                } else if (ConstUtils.LUNAR_SHOW_EAR.equals(key)) {
                    setShowEar(enabled);
                } else if (ConstUtils.LUNAR_SHOW_FEST.equals(key)) {
                    setShowFest(enabled);
                } else if (ConstUtils.LUNAR_SHOW_SOLAR.equals(key)) {
                    setShowSolar(enabled);
                } else if (ConstUtils.LUNAR_SHOW_TERM.equals(key)) {
                    setShowTerm(enabled);
                } else if (ConstUtils.HIDE_CARRIER_TEXT.equals(key)) {
                    // Unlike the other keys, this one acts on the carrier view and not on the
                    // lunar text.
                    setHideCarrier(enabled);
                }
            }
        };
        ShareManager.getInstance(getContext()).register(settingListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ShareManager.getInstance(getContext()).unregister(settingListener);
    }

    public void setHeaderCarrier(TextView textView) {
        carrierView = textView;
        if (carrierView != null) {
            carrierView.setVisibility(hideCarrier ? GONE : VISIBLE);
        }
    }

    public void setHideCarrier(boolean hide) {
        hideCarrier = hide;
        if (carrierView != null) {
            carrierView.setVisibility(hideCarrier ? GONE : VISIBLE);
        }
    }
}
