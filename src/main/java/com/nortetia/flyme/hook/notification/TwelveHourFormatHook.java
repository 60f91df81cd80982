/*
 * When the TWELVE_HOUR_FORMAT preference is on, replaces the AM/PM marker in Chinese-locale date
 * formatting with a finer period name chosen by hour of day. One hook post-processes the string
 * returned by DateFormat.format. The other edits the SimpleDateFormat output buffer right after a
 * pattern field is appended. Both find the current marker in locale data and look up the hour in
 * hourPeriodNames; other languages pass through unchanged.
 */
package com.nortetia.flyme.hook.notification;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.SpannableString;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.xposed.HookEntrance;

import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TwelveHourFormatHook implements HookEntrance.ZygoteInitHook {
    /**
     * The locale whose amPm strings are held in cachedAmPm. It is compared with the default locale
     * on each call to decide whether to load them again.
     */
    private Locale cachedLocale;
    private String[] cachedAmPm;

    // Period names, indexed by hour of day
    private static String[] hourPeriodNames = {
            "午夜",
            "凌晨",
            "凌晨",
            "凌晨",
            "黎明",
            "拂晓",
            "清晨",
            "早晨",
            "早晨",
            "上午",
            "上午",
            "中午",
            "中午",
            "中午",
            "下午",
            "下午",
            "下午",
            "黄昏",
            "傍晚",
            "傍晚",
            "晚上",
            "晚上",
            "晚上",
            "午夜"
    };

    /**
     * Resolved once when the class loads. A failure is printed and leaves the field null.
     */
    private static Class<?> localeDataClass;

    static {
        try {
            localeDataClass = Class.forName("libcore.icu.LocaleData");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initHook(IXposedHookZygoteInit.StartupParam param, SharedPreferences prefs, Resources resources) {
        if (prefs.getBoolean(ConstUtils.TWELVE_HOUR_FORMAT, false)) {
            try {
                Class<?> dateFormatClass = XposedHelpers.findClass("android.text.format.DateFormat", null);
                // Runs after format(CharSequence, Calendar) and rewrites its result only when the
                // default language is "zh" and the pattern contains an 'a'.
                XposedHelpers.findAndHookMethod(dateFormatClass, "format", CharSequence.class, Calendar.class, new XC_MethodHook() {
                    @Override
                    protected void afterHookedMethod(MethodHookParam param) throws Throwable {

                        Locale locale = Locale.getDefault();

                        if (!locale.getLanguage().equals("zh")) {
                            return;
                        }

                        CharSequence formatSequence = (CharSequence) param.args[0];
                        int sequenceLength = formatSequence.length();
                        // Scans the pattern for the first 'a'. A single replacement pass over the
                        // whole result handles every marker, so the loop returns after it.
                        for (int i = 0; i < sequenceLength; ++i) {
                            char c = formatSequence.charAt(i);
                            if (c == 'a') {
                                Calendar calendar = (Calendar) param.args[1];

                                if (!Locale.getDefault().equals(cachedLocale)) {
                                    Object localeData = XposedHelpers.callStaticMethod(localeDataClass, "get",
                                            new Object[]{Locale.getDefault()});
                                    cachedAmPm = (String[]) XposedHelpers.getObjectField(localeData, "amPm");
                                    // Set last, so a failed lookup is tried again on the next call.
                                    cachedLocale = Locale.getDefault();
                                }

                                // Calendar.AM is 0, so the index is the AM_PM value itself.
                                // Example: at 15:30, AM_PM is 1, so cachedAmPm[1] is replaced with
                                // hourPeriodNames[15].
                                String period = cachedAmPm[calendar.get(Calendar.AM_PM) + Calendar.AM];
                                int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);

                                boolean spannable = param.getResult() instanceof SpannableString;

                                //替换位置
                                String text = param.getResult().toString().replaceAll(period, hourPeriodNames[hourOfDay]);

                                // Keeps the result type: a SpannableString in gives a
                                // SpannableString out, and anything else becomes a plain String.
                                if (spannable) {
                                    SpannableString span = new SpannableString(text);
                                    param.setResult(span);
                                } else {
                                    param.setResult(text);
                                }
                                return;
                            }
                        }

                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                // Hooks SimpleDateFormat's append, which formats one pattern field into the
                // buffer, so the after-hook sees the text that field just added.
                XposedHelpers.findAndHookMethod(SimpleDateFormat.class,
                        "append",StringBuffer.class, FieldPosition.class,
                        List.class, char.class , int.class,
                        new XC_MethodHook() {
                            @Override
                            protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                                Object formatData = XposedHelpers.getObjectField(param.thisObject, "formatData");
                                // The language check uses the formatter's own formatData locale,
                                // not the default locale, so a formatter built for another locale
                                // is judged by that locale.
                                Locale locale = (Locale) XposedHelpers.getObjectField(formatData, "locale");
                                String language = locale.getLanguage();
                                if (!language.equals("zh")) {
                                    return;
                                }

                                String patternChar = param.args[3].toString();
                                StringBuffer stringBuffer = (StringBuffer) param.args[0];


                                String patternChars = (String) XposedHelpers.getStaticObjectField(SimpleDateFormat.class, "PATTERN_CHARS");
                                int index = patternChars.indexOf(patternChar);
                                // Only the pattern letter at position 14 of PATTERN_CHARS is
                                // handled; every other field returns unchanged.
                                if (index != 14) {
                                    return;
                                }
                                Calendar calendar = (Calendar) XposedHelpers.getObjectField(param.thisObject, "calendar");
                                String[] ampms = (String[]) XposedHelpers.getObjectField(formatData, "ampms");

                                // Same index rule as above: an AM_PM of 0 or 1 picks the marker
                                // from this formatter's ampms.
                                String period = ampms[calendar.get(Calendar.AM_PM)+Calendar.AM];
                                int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);

                                // The search starts at the beginning of the whole buffer, so the
                                // first matching marker anywhere in the output so far is the one
                                // replaced.
                                int periodIndex = stringBuffer.indexOf(period);

                                if ( periodIndex != -1) {
                                    // StringBuffer.replace edits the caller's buffer in place and
                                    // returns it, so the change reaches the output directly.
                                    // Nothing changes if the marker is absent.
                                    StringBuffer buffer = stringBuffer.replace(periodIndex, periodIndex + period.length(), hourPeriodNames[hourOfDay]);
                                    param.args[0] = buffer;
                                }
                            }
                        });
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }
}
