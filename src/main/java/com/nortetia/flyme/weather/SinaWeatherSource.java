/*
 * Requests weather by city name and walks the XML reply with a pull parser, filling one
 * WeatherInfo from the child tags of the first Weather element and returning it when that element
 * closes.
 */
package com.nortetia.flyme.weather;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SinaWeatherSource extends XmlWeatherSource {

    public SinaWeatherSource(Context context, String cityKey, String cityName) {
        super(context, cityKey, cityName);
    }

    @Override
    protected String buildUrl(String cityKey, String cityName) {
        try {
            return "http://php.weather.sina.com.cn/xml.php?city="
                    + URLEncoder.encode(cityName, "gb2312")
                    + "&password=YOUR_PASSWORD&day=0";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected WeatherInfo parseXml(XmlPullParser parser) {
        try {
            int event = parser.getEventType();
            WeatherInfo info = null;
            String low = null;
            String high = null;
            while (event != XmlPullParser.END_DOCUMENT) {
                String name;
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if (name.equals("Weather")) {
                            info = new WeatherInfo();
                        }
                        // Start tags seen before the first Weather element leave info null and are
                        // skipped here.
                        if (info == null) {
                            break;
                        }
                        if (name.equals("city")) {
                            // nextText leaves the parser on this element's end tag, so the
                            // parser.next() at the bottom of the loop moves past it.
                            info.city = parser.nextText();
                        }

                        if (name.equals("status1")) {
                            info.weather = parser.nextText();
                        }

                        if (name.equals("temperature2")) {
                            high = parser.nextText() + "℃";
                        }

                        if (name.equals("temperature1")) {
                            low = parser.nextText() + "℃";
                        }

                        // Checked on every start tag, so the range is set once, as soon as both
                        // values exist, and never overwritten; a high of "20" and a low of "10"
                        // give "20℃~10℃".
                        if (info.temperature == null && high != null && low != null)
                            info.temperature = high + "~" + low;
                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        if (name.equals("Weather")) {
                            // Returning at the first closing Weather tag ignores any later Weather
                            // elements.
                            return info;
                        }
                        break;
                }
                event = parser.next();
            }
            // Without a closed Weather element this returns whatever info holds, which is null if
            // none was opened.
            return info;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
