package com.nortetia.flyme.hook.notification;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.text.DateFormatSymbols;
import java.util.Locale;

import libcore.icu.LocaleData;

/**
 * SDK 35's LocaleData loads its data through Android's own JDK internals, which a desktop JVM lacks
 * (Robolectric shadows it only up to SDK 32), so its class can't initialise. Registered for every
 * test in robolectric.properties, it gives the JVM's am/pm names, the part TwelveHourFormatHook reads.
 */
@Implements(value = LocaleData.class, isInAndroidSdk = false)
public class ShadowLocaleData {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    public static LocaleData get(Locale locale) {
        LocaleData data = ReflectionHelpers.callConstructor(LocaleData.class);
        data.amPm = DateFormatSymbols.getInstance(locale).getAmPmStrings();
        return data;
    }
}
