/*
 * Robolectric test of KeyguardLunarView. With the calendar shown and a month-day format, the view
 * displays today's lunar date. It appends the stem-branch month and day and the zodiac year once
 * those switches are on, and hides itself when a ShareManager broadcast turns the lunar setting
 * off. The expected text is built from the lunar library's Lunar for the current date.
 */
package com.nortetia.flyme.hook.controls;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.nlf.calendar.Lunar;
import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.remote.tools.policy.ShareManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The lock screen's lunar line, made as KeyguardClockHook makes it; the view reads today's date. */
@RunWith(RobolectricTestRunner.class)
public class LunarTextViewTest {

    /**
     * Runs both before and after each test, so no test sees a ShareManager tied to an earlier
     * test's application.
     */
    @Before
    @After
    public void dropShareManager() {
        // ShareManager is a process singleton, registered with the first test's application.
        ReflectionHelpers.setStaticField(ShareManager.class, "instance", null);
    }

    @Test
    public void showsTodaysLunarDateInTheChosenFormat() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KeyguardLunarView view = new KeyguardLunarView(activity);
        view.setShowCalendar(true);
        // In this format mm and dd take the Chinese month and day names, matching the expected
        // string built below.
        view.setDefaultFormat("mm月dd");
        activity.setContentView(view);

        // Computed from the clock at run time, so the expected text does not depend on a fixed
        // date.
        Lunar today = Lunar.fromDate(new Date());
        String date = today.getMonthInChinese() + "月" + today.getDayInChinese();
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(date, view.getText().toString());

        view.setShowEar(true);
        view.setShowZodiac(true);
        // Each added part follows a single space: the stem-branch month with 月, the stem-branch
        // day with 日, then the zodiac year with 年.
        assertEquals(date + " " + today.getMonthInGanZhi() + "月 " + today.getDayInGanZhi() + "日 "
                + today.getYearShengXiao() + "年", view.getText().toString());

        // The app's lunar switch turned off hides the line.
        activity.sendBroadcast(new Intent(ShareManager.changeAction)
                .putExtra("name", ConstUtils.KEYGUARD_LUNAR_SHOW).putExtra("value", "0"));
        // The broadcast is delivered on the main looper, so the looper is idled before the view is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, view.getVisibility());
    }
}
