/*
 * Requests weather by city code, ignoring the name, and fills WeatherInfo from the reply's
 * weatherinfo object, taking temp1 unchanged as the temperature and weather1 as the description.
 */
package com.nortetia.flyme.weather;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class WnlWeatherSource extends JsonWeatherSource {

    public WnlWeatherSource(Context context, String cityKey, String cityName) {
        super(context, cityKey, cityName);
    }

    @Override
    protected String buildUrl(String cityKey, String cityName) {
        return "http://weather.51wnl.com/weatherinfo/GetMoreWeather?cityCode=" + cityKey + "&weatherType=0";
    }

    @Override
    protected WeatherInfo parseJson(JSONObject object) {
        WeatherInfo info;
        try {
            info = new WeatherInfo();
            // Any missing key throws JSONException, which is logged and makes the whole parse
            // return null rather than a partial result.
            JSONObject obj = object.getJSONObject("weatherinfo");
            info.city = obj.getString("city");
            info.temperature = obj.getString("temp1");
            info.weather = obj.getString("weather1");
            return info;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
