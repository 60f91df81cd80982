/*
 * Runs WeatherTextView inside a real activity, with its plain http requests sent through the JVM
 * proxy properties to a loopback server. The server records the requested URL and answers with a
 * fixed forecast JSON. The test sets city, source, icon display, custom name and icon resolver,
 * attaches the view, then idles the main looper until text appears. It checks the URL built from
 * the city code, the text built from the custom name and forecast fields, and the rain icon chosen
 * for the forecast.
 */
package com.nortetia.flyme.widget;

import android.app.Activity;
import android.os.Looper;

import com.nortetia.flyme.R;
import com.nortetia.flyme.weather.WeatherIconResolver;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * WeatherTextView as KeyguardClockHook sets it up. The weather hosts are plain http: the JVM's
 * http.proxyHost sends the request to a loopback server instead.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherTextViewTest {

    private HttpServer server;
    private String asked;

    @After
    public void stop() {
        // The proxy properties are JVM-wide, so they are cleared to keep later tests from routing
        // through a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    @Test
    public void showsTheForecastWithItsIcon() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked = exchange.getRequestURI().toString();
            byte[] body = "{\"weatherinfo\":{\"city\":\"北京\",\"temp1\":\"20℃\",\"weather1\":\"小雨\"}}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Set after the server has started, because the port is only known once it is bound.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WeatherTextView view = new WeatherTextView(activity);
        view.setCityName("101010100|北京");
        view.setSourceName("wnl");
        view.setShowIcon(true);
        view.setCustomCityName("家");
        view.setWeatherIcons(new WeatherIconResolver(activity.getResources()));
        activity.setContentView(view);
        // Polls for up to about 10 seconds, idling the main looper so that results posted back to
        // it reach the view.
        for (int i = 0; i < 400 && view.getText().length() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The city code before "|" goes into the request as cityCode.
        assertEquals("http://weather.51wnl.com/weatherinfo/GetMoreWeather?cityCode=101010100&weatherType=0", asked);
        // The text joins the custom name, temp1 and weather1 with spaces; the city from the
        // response is not shown.
        assertEquals("家 20℃ 小雨", view.getText().toString());
        // Index 0 is the start compound drawable; the shadow records the resource id it was
        // created from.
        assertEquals(R.drawable.weather_rain, shadowOf(view.getCompoundDrawables()[0]).getCreatedFromResId());
    }
}
