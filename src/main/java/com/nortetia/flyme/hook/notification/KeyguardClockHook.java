/*
 * Extends the lock-screen digital clock view with optional lunar-date text, a weather line and an
 * analog clock, all chosen from preferences read once when the hook is applied. The views are
 * built in the onFinishInflate hook, which stores the lunar and weather views on the host as extra
 * instance fields. The shared textHook reads those fields back after each color, theme or mode
 * change and copies the week label's color, size and visibility onto them. A separate hook clears
 * the tint from image-based time digits when "time" is in the black-color set.
 */
package com.nortetia.flyme.hook.notification;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.DisplayUtils;
import com.nortetia.flyme.common.utils.StringUtils;
import com.nortetia.flyme.hook.controls.KeyguardLunarView;
import com.nortetia.flyme.weather.WeatherIconResolver;
import com.nortetia.flyme.widget.AnalogClockView;
import com.nortetia.flyme.widget.WeatherTextView;
import com.nortetia.flyme.xposed.HookEntrance;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.util.Set;

public class KeyguardClockHook implements HookEntrance.HookHandler {
    /**
     * Module resources passed to applyHook. The hook callbacks use this field, not the host view's
     * resources, to build weather icons and analog clock drawables.
     */
    private Resources resources;
    /**
     * Cached resource id of the lock_week view. A value of 0 means it has not been looked up yet,
     * which matches what getIdentifier returns when no such id exists.
     */
    private static int lockWeekId = 0;

    /**
     * Resolves lock_week in the SystemUI package on first use and reuses it afterwards. If the
     * lookup itself returns 0, the next call tries again, because 0 doubles as the not-cached
     * marker.
     */
    private static int findLockWeekId(Resources resources) {
        if (lockWeekId == 0) {
            lockWeekId = resources.getIdentifier(
                    "lock_week", "id", ConstUtils.SYSTEM_UI_PACKAGE_NAME);
        }
        return lockWeekId;
    }

    @Override
    public String getTargetName() {
        return "com.meizu.keyguard.DigitalClockAndWeatherForLockScreen";
    }

    @Override
    public void applyHook(Class<?> clazz, XC_LoadPackage.LoadPackageParam lpparam,
                          SharedPreferences prefs, Resources resources) {
        final boolean lunarShow = prefs.getBoolean(ConstUtils.KEYGUARD_LUNAR_SHOW, false);
        final boolean analogClockShow = prefs.getBoolean(ConstUtils.KEYGUARD_ANALOG_CLOCK, false);
        final boolean clockShowSecond = prefs.getBoolean(ConstUtils.KEYGUARD_CLOCK_SHOW_SECOND, false);

        final boolean weatherShow = prefs.getBoolean(ConstUtils.KEYGUARD_WEATHER_SHOW, false);
        final String weatherSource = prefs.getString(ConstUtils.KEYGUARD_WEATHER_SOURCE, "sina");
        // The default city string joins a code and a name with '|'.
        final String weatherCity = prefs.getString(ConstUtils.KEYGUARD_WEATHER_CITY_CODE, "101010100|北京");
        final boolean weatherWifi = prefs.getBoolean(ConstUtils.KEYGUARD_WEATHER_ONLY_WIFI, false);
        final boolean weatherShowIcon = prefs.getBoolean(ConstUtils.KEYGUARD_WEATHER_SHOW_ICON,true);
        final String weatherCityName = prefs.getString(ConstUtils.KEYGUARD_WEATHER_CITY_NAME,null);
        // The size is stored as a string, and 150 is the fallback handed to parseInt. The value is
        // later treated as dp when it goes through dpToPx.
        final int analogClockSize = StringUtils.parseInt(prefs.getString(ConstUtils.KEYGUARD_CLOCK_SIZE, null), 150);
        final int analogClockTransparency = prefs.getInt(ConstUtils.KEYGUARD_CLOCK_TRANSPARENCY,100);

        final String analogClockIcon = prefs.getString(ConstUtils.KEYGUARD_CLOCK_ICON, null);

        Set<String> blackItems = prefs.getStringSet(ConstUtils.KEYGUARD_COLOR_BLACK, null);

        this.resources = resources;

        // This is true only when the set exists, is non-empty and contains "time". It decides
        // whether getTimeView is hooked at all.
        final boolean clearTimeFilter = (blackItems != null && blackItems.size() > 0 && blackItems.contains("time"));

        XposedHelpers.findAndHookMethod(clazz, "onFinishInflate", new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                ViewGroup viewGroup = (ViewGroup) param.thisObject;
                // The week label is the anchor: the new views copy its text size, typeface and
                // colors and are inserted relative to it, so both options depend on this lookup
                // finding the view.
                TextView week = (TextView) viewGroup.findViewById(findLockWeekId(viewGroup.getResources()));

                if (lunarShow) {
                    KeyguardLunarView lunarView = new KeyguardLunarView(viewGroup.getContext());
                    lunarView.setShowCalendar(true);
                    lunarView.setDefaultFormat("mm月dd");
                    // The lunar view is appended to the week label's own parent with a 6 dp left
                    // margin, so it sits in the same row as the weekday text.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = DisplayUtils.dpToPx(viewGroup.getContext(), 6);
                    lunarView.setLayoutParams(params);
                    lunarView.setTextSize(TypedValue.COMPLEX_UNIT_PX, week.getTextSize());
                    Typeface typeface = week.getTypeface();
                    if (typeface != null) {
                        lunarView.setTypeface(typeface);
                    }
                    lunarView.setTextColor(week.getTextColors());
                    ((ViewGroup) week.getParent()).addView(lunarView);
                    // Stored on the host so textHook can find this view later; the key must match
                    // the one read there.
                    XposedHelpers.setAdditionalInstanceField(viewGroup, "lunar_text", lunarView);
                }

                if (weatherShow) {
                    WeatherTextView weatherView = new WeatherTextView(week.getContext());
                    weatherView.setTextSize(TypedValue.COMPLEX_UNIT_PX, week.getTextSize());
                    weatherView.setWifiOnly(weatherWifi);
                    weatherView.setCityName(weatherCity);
                    weatherView.setSourceName(weatherSource);
                    weatherView.setShowIcon(weatherShowIcon);
                    weatherView.setCustomCityName(weatherCityName);
                    weatherView.setWeatherIcons(new WeatherIconResolver(KeyguardClockHook.this.resources));
                    Typeface typeface = week.getTypeface();
                    if (typeface != null) {
                        weatherView.setTypeface(typeface);
                    }
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The weather line is centered with an 8 dp top margin and added to the week
                    // label's grandparent, one level above the date row rather than inside it.
                    params.gravity = Gravity.CENTER;
                    params.topMargin = DisplayUtils.dpToPx(week.getResources(), 8);
                    weatherView.setLayoutParams(params);
                    ((ViewGroup) week.getParent().getParent()).addView(weatherView);
                    XposedHelpers.setAdditionalInstanceField(viewGroup, "weather_text", weatherView);
                }

                if (analogClockShow) {
                    // clock1 is looked up by name in the SystemUI package and handed to the analog
                    // clock, which also receives an old size of 120 dp and a new size.
                    ViewGroup clock = (ViewGroup) viewGroup.findViewById(viewGroup.getResources().getIdentifier("clock1", "id", ConstUtils.SYSTEM_UI_PACKAGE_NAME));
                    AnalogClockView analogClockView = new AnalogClockView(viewGroup.getContext(), null);

                    analogClockView.loadDrawables(KeyguardClockHook.this.resources);
                    int analogClockSizePx = DisplayUtils.dpToPx(viewGroup.getContext(), analogClockSize);
                    ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(analogClockSizePx, analogClockSizePx);
                    analogClockView.setLayoutParams(params);
                    analogClockView.setClockView(clock);
                    analogClockView.setOldSize(DisplayUtils.dpToPx(viewGroup.getContext(), 120));
                    // The new size adds 50 dp to the chosen size when weather is shown and 40 dp
                    // otherwise. With the default 150 that gives 190 or 200 dp before the
                    // conversion to pixels.
                    analogClockView.setNewSize(DisplayUtils.dpToPx(viewGroup.getContext(), analogClockSize + (weatherShow ? 50 : 40)));
                    analogClockView.setShowSecond(clockShowSecond);
                    analogClockView.setSkinName(analogClockIcon);
                    analogClockView.setShowClock(analogClockShow);
                    // Converts a percentage to alpha: 100 gives 1.0 and 40 gives 0.4.
                    analogClockView.setAlpha(analogClockTransparency*1F/100);

                    // Inserted at index 0, so it becomes the host's first child. updateVisibility
                    // runs only after the view has been added.
                    viewGroup.addView(analogClockView, 0);
                    analogClockView.updateVisibility();
                }

            }
        });

        // Shared by the color, theme and mode hooks below. It returns early when neither extra
        // view was stored, which covers hosts where onFinishInflate added nothing.
        XC_MethodHook textHook = new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                KeyguardLunarView lunarView = (KeyguardLunarView) XposedHelpers.getAdditionalInstanceField(param.thisObject, "lunar_text");
                WeatherTextView weatherView = (WeatherTextView) XposedHelpers.getAdditionalInstanceField(param.thisObject, "weather_text");
                if (lunarView == null && weatherView == null) {
                    return;
                }
                View viewGroup = (View) param.thisObject;
                TextView week = (TextView) viewGroup.findViewById(findLockWeekId(viewGroup.getResources()));
                if (lunarView != null) {
                    lunarView.setTextColor(week.getTextColors());
                    lunarView.setTextSize(TypedValue.COMPLEX_UNIT_PX, week.getTextSize());
                    // Visibility follows the week label, so the lunar text hides whenever the host
                    // hides the weekday.
                    lunarView.setVisibility(week.getVisibility());
                }

                if (weatherView != null) {
                    weatherView.setTextColor(week.getTextColors());
                    weatherView.setTextSize(TypedValue.COMPLEX_UNIT_PX, week.getTextSize());
                    weatherView.setVisibility(week.getVisibility());
                }

            }
        };

        // Each method is hooked separately and a failure is only printed, so a host that lacks one
        // of these methods still gets the others.
        try {
            XposedHelpers.findAndHookMethod(clazz, "updateColors", int.class, textHook);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            XposedHelpers.findAndHookMethod(clazz, "setThemeValues", textHook);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            XposedHelpers.findAndHookMethod(clazz, "loadEasyModeView", textHook);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            XposedHelpers.findAndHookMethod(clazz, "loadSaveModeView", textHook);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            XposedHelpers.findAndHookMethod(clazz, "loadNormalModeView", textHook);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (clearTimeFilter) {
            // Runs after getTimeView(int, char) and clears the filter only when the returned view
            // is an ImageView; other view types are left as returned.
            XposedHelpers.findAndHookMethod(clazz, "getTimeView", int.class, char.class, new XC_MethodHook() {
                @Override
                protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                    View timeView = (View) param.getResult();
                    if (timeView instanceof ImageView) {
                        ((ImageView) timeView).clearColorFilter();
                    }
                }
            });
        }

    }
}
