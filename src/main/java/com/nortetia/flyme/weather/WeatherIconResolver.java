/*
 * Maps a weather description to a drawable resource. The constructor pairs each drawable name in
 * one string array with a keyword string from a parallel array and keys the pairs by resolved
 * resource id. getIconResId then matches each keyword string against the description and picks an
 * id. It prefers an exact keyword, then a day or night variant, and falls back to the sunny icon.
 */
package com.nortetia.flyme.weather;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.SparseArray;

import com.nortetia.flyme.R;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.common.utils.StringUtils;

public class WeatherIconResolver {

    private Resources resources;
    private SparseArray<String> iconMap = new SparseArray<>();
    private boolean debug = true;
    private String TAG = "WeatherIcons";

    public WeatherIconResolver(Resources resources) {
        this.resources = resources;
        String[] names = resources.getStringArray(R.array.weather_icon_names);
        String[] values = resources.getStringArray(R.array.weather_icon_values);
        for (int i = 0; i < names.length; i++) {
            // getIdentifier returns 0 for an unknown name, and SparseArray keeps one value per
            // key, so entries with the same id overwrite each other; iteration then follows
            // ascending id order, not array order.
            int id = resources.getIdentifier(names[i], "drawable",
                    FileUtils.dataDirName);
            iconMap.put(id, values[i]);
        }
    }

    /**
     * A value may hold several keywords separated by "|"; the first keyword containing the
     * description is returned, so "A|B-x" with weather "B" gives "B-x".
     */
    private String pickMatch(String name, String weather) {
        if (name != null) {
            if (name.contains("|")) {
                String[] array = name.split("\\|");
                for (String keyword : array) {
                    if (keyword.contains(weather)) {
                        return keyword;
                    }
                }
            } else if (name.contains(weather)) {
                return name;
            }
        }
        return null;
    }

    public int getIconResId(String weather,boolean isNight) {
        int resId = R.drawable.weather_sunny; // fallback when nothing matches
        if (StringUtils.isNotEmpty(weather)) {
            weather = weather.replace("天", "");
            SparseArray<String> matchs = new SparseArray<>();
            int exact = -1;
            for (int j = 0; j < iconMap.size(); j++) {

                final String match = pickMatch(iconMap.valueAt(j), weather);
                if (match == null)
                    continue;

                // An exact keyword wins at once and stops the scan, so entries after it are never
                // considered; it stores just the keyword, while partial matches store the whole
                // value.
                if (StringUtils.isEqual(match, weather)) {
                    matchs.put(iconMap.keyAt(j), match);
                    exact = iconMap.keyAt(j);
                    break;
                } else {
                    // A partial match is kept only if the text before its first "-" is at most
                    // twice the description's length: for a one-character description, "XY-..."
                    // (2) passes and "XYZ" (3) does not.
                    int pos = match.contains("-") ? match.indexOf("-")
                            : match.length();
                    if (pos <= weather.length() * 2) {
                        matchs.put(iconMap.keyAt(j), iconMap.valueAt(j));
                    }
                }
            }
            if (matchs.size() > 0) {
                // If several match, the one carrying the day or night suffix wins. If none carries
                // it, the exact match is used, else the first match.
                if (matchs.size() > 1) {
                    resId = exact != -1 ? exact : matchs.keyAt(0);
                    for (int i = 0; i < matchs.size(); i++) {
                        String name = matchs.valueAt(i);
                        if ((isNight && name.contains("-夜间"))
                        || (!isNight && name.contains("-白天"))) {
                            resId = matchs.keyAt(i);
                            if (debug) {
                                Log.d(TAG, "name=" + name);
                            }
                            break;
                        }
                    }
                } else {
                    if (debug) {
                        Log.d(TAG, "name=" + matchs.valueAt(0));
                    }
                    resId = matchs.keyAt(0);
                }
            }
        }
        return resId;
    }

    public Drawable getIcon(String weather,boolean isNight) {
        return resources.getDrawable(getIconResId(weather,isNight));
    }
}
