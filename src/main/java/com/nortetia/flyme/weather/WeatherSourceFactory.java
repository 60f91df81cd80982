/*
 * Splits a "code|name" key at its first "|" and picks a source by type: "cdn", "wnl" and "k78"
 * choose their JSON sources, and any other type chooses the XML one.
 */
package com.nortetia.flyme.weather;

import android.content.Context;

import com.nortetia.flyme.common.utils.StringUtils;

public class WeatherSourceFactory {

    public static WeatherSource create(Context context, String type,
            String citykey) {

        // citykey has the form "code|name"
        String code = citykey.substring(0, citykey.indexOf("|"));
        // For example, "abc|Name" gives code "abc" and name "Name"; a key without "|" throws at
        // the code substring above.
        String name = citykey.substring(citykey.indexOf("|") + 1);

        return (StringUtils.isEqual(type, "cdn") ? new CdnWeatherSource(
                context, code, name) : (StringUtils.isEqual(type, "wnl") ? new WnlWeatherSource(
                context, code, name) : (StringUtils.isEqual(type, "k78") ? new K780WeatherSource(
                        context, code, name) : new SinaWeatherSource(context, code, name))));
    }

}
