/*
 * Feeds the response text to an Android pull parser and lets the subclass's parseXml walk it from
 * the document start; an error while setting the input is logged and yields null.
 */
package com.nortetia.flyme.weather;

import android.content.Context;
import android.util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class XmlWeatherSource extends WeatherSource {

    public XmlWeatherSource(Context context, String cityKey, String cityName) {
        super(context, cityKey, cityName);
    }

    protected abstract WeatherInfo parseXml(XmlPullParser parser);

    @Override
    protected WeatherInfo parseResponse(String response) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(response));
            return parseXml(parser);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return null;
    }

}
