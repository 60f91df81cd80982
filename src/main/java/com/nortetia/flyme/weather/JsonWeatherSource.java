/*
 * Parses the response body as a JSON object and hands it to the subclass's parseJson; text that is
 * not valid JSON is logged and yields null, so no listener is notified.
 */
package com.nortetia.flyme.weather;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonWeatherSource extends WeatherSource {

    public JsonWeatherSource(Context context, String cityKey, String cityName) {
        super(context, cityKey, cityName);
    }

    protected abstract WeatherInfo parseJson(JSONObject object);

    @Override
    protected WeatherInfo parseResponse(String response) {
        try {
            return parseJson(new JSONObject(response));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
