package com.nortetia.flyme.hook.statusbar;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.systemui.statusbar.NotificationData;
import com.android.systemui.statusbar.policy.HeadsUpNotificationView;
import com.nortetia.flyme.xposed.HookEntranceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.nortetia.flyme.common.utils.ConstUtils.*;
import static com.nortetia.flyme.hook.statusbar.StatusBarHooks.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HeadsUpHookTest {

    /** A shown heads-up's texts take the stored color; a live change to the custom color retints the next one. */
    @Test
    public void tintsHeadsUpText() throws Throwable {
        start(bool(HEADS_UP_FORCED_OPEN, true) + str(HEADS_UP_TEXT_COLOR, "#ff0000"));
        HeadsUpNotificationView headsUp = new HeadsUpNotificationView(systemUi());
        call(headsUp, "onAttachedToWindow");
        NotificationData.Entry entry = new NotificationData.Entry();
        LinearLayout row = new LinearLayout(headsUp.getContext());
        TextView title = new TextView(headsUp.getContext());
        row.addView(title);
        entry.row = row;
        assertEquals(true, call(headsUp, "showNotification", entry));
        assertEquals(0xffff0000, title.getCurrentTextColor());

        HookEntranceTest.writePrefs(bool(HEADS_UP_FORCED_OPEN, true) + str(HEADS_UP_TEXT_COLOR, "-1") + str(HEADS_UP_TEXT_CUSTOM_COLOR, "#00ff00"));
        change(HEADS_UP_TEXT_COLOR, "-1");
        call(headsUp, "showNotification", entry);
        assertEquals(0xff00ff00, title.getCurrentTextColor());
    }
}
