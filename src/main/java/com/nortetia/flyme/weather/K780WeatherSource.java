/*
 * Requests the current weather by city code, ignoring the name, and reads city, weather and low
 * and high temperatures from the reply's result object.
 */
package com.nortetia.flyme.weather;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class K780WeatherSource extends JsonWeatherSource {

    public K780WeatherSource(Context context, String cityKey, String cityName) {
        super(context, cityKey, cityName);
    }

    @Override
    protected String buildUrl(String code, String name) {
        return "http://api.k780.com:88/?app=weather.today&weaid=" + code + "&appkey=YOUR_APP_KEY&sign=YOUR_SIGN&format=json";
    }

    @Override
    protected WeatherInfo parseJson(JSONObject object) {
        WeatherInfo info;
        try {
            info = new WeatherInfo();
            JSONObject obj = object.getJSONObject("result");
            info.city = obj.getString("citynm");
            info.weather = obj.getString("weather");
            // Both temperatures get a Celsius sign, so a low of "5" and a high of "12" give
            // "5℃~12℃"; any missing key makes the whole parse return null.
            info.temperature = new StringBuffer()
                    .append(obj.getString("temp_low"))
                    .append('℃')
                    .append("~")
                    .append(obj.getString("temp_high"))
                    .append('℃')
                    .toString();
            return info;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
