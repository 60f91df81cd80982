// Stand-in for Flyme keyguard's lock-screen clock view (the host app can't run here): the digit
// container clock1 and the row with the week label lock_week (SystemUI's ids); updateColors tints the
// week label, getTimeView gives a tinted digit.
package com.meizu.keyguard;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.systemui.SystemUIContext;

import static com.android.systemui.SystemUIContext.add;

public class DigitalClockAndWeatherForLockScreen extends LinearLayout {

    public DigitalClockAndWeatherForLockScreen(Context context) {
        super(context);
        setOrientation(VERTICAL);
        add(this, new LinearLayout(context), "clock1");
        LinearLayout dateRow = new LinearLayout(context);
        addView(dateRow);
        add(dateRow, new TextView(context), "lock_week");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    void updateColors(int color) {
        ((TextView) findViewById(SystemUIContext.id("lock_week"))).setTextColor(color);
    }

    ImageView getTimeView(int index, char digit) {
        ImageView digitView = new ImageView(getContext());
        digitView.setColorFilter(Color.BLACK);
        return digitView;
    }
}
