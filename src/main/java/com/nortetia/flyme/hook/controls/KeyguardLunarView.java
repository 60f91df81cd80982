/*
 * Lunar-date text that, while attached, turns its calendar display on or off from a single
 * setting. The value "1" means shown and any other value means hidden. The listener is created on
 * each attach and removed on detach.
 */
package com.nortetia.flyme.hook.controls;

import android.content.Context;
import android.util.AttributeSet;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.remote.tools.policy.ShareManager;

public class KeyguardLunarView extends LunarTextView {

    private ShareManager.ConfigListener settingListener;

    public KeyguardLunarView(Context context) {
        super(context);
    }

    public KeyguardLunarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyguardLunarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        settingListener = new ShareManager.ConfigListener() {
            @Override
            public void onConfigChanged(Context context, String key, String value) {
                boolean enabled = "1".equals(value);
                // Other keys are ignored here, so the zodiac, festival and other flags of the
                // parent keep whatever values they already hold.
                if (ConstUtils.KEYGUARD_LUNAR_SHOW.equals(key)) {
                    setShowCalendar(enabled);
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
}
