/*
 * Builds the request URL from the city key alone and turns the JSON reply into a WeatherInfo from
 * the data object's city and from the type, low and high values of the first forecast entry.
 */
package com.nortetia.flyme.weather;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CdnWeatherSource extends JsonWeatherSource {

    public CdnWeatherSource(Context context, String cityKey, String cityName) {
        super(context, cityKey, cityName);
    }

    @Override
    protected String buildUrl(String cityKey, String cityName) {
        return "http://wthrcdn.etouch.cn/weather_mini?citykey=" + cityKey;
    }

    @Override
    protected WeatherInfo parseJson(JSONObject object) {
        try {
            WeatherInfo info = new WeatherInfo();
            JSONObject obj = object.getJSONObject("data");
            info.city = obj.getString("city");
            JSONArray array = obj.getJSONArray("forecast");
            obj = array.getJSONObject(0);
            String low = obj.getString("low");
            // Keeps what follows the first space, so "X 12℃" becomes "12℃"; with no space indexOf
            // gives -1, and the whole value is kept, trimmed.
            low = low.substring(low.indexOf(" ") + 1).trim();
            String high = obj.getString("high");
            high = high.substring(high.indexOf(" ") + 1).trim();
            info.weather = obj.getString("type");
            info.temperature = low + "~" + high;
            return info;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }
}
