package com.nortetia.flyme.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.nortetia.flyme.common.utils.StringUtils;
import com.nortetia.flyme.weather.WeatherIconResolver;
import com.nortetia.flyme.weather.WeatherSource;
import com.nortetia.flyme.weather.WeatherSourceFactory;

import java.util.Calendar;

/**
 * Shows the weather of one city as text, with the weather icon on its left. The source is made
 * when the view is first attached, from the settings given before; each later attach fetches
 * again.
 */
public class WeatherTextView extends TextView implements WeatherSource.WeatherListener {

    private boolean wifiOnly;
    private String cityName;
    private String sourceName;
    private boolean showIcon;
    private String customCityName;
    private WeatherIconResolver weatherIcons;
    private WeatherSource weatherSource;

    public WeatherTextView(Context context) {
        super(context);
    }

    public void setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
    }

    /**
     * "code|name", as WeatherSourceFactory takes it.
     */
    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    /**
     * Shown in place of the source's city name when not empty.
     */
    public void setCustomCityName(String customCityName) {
        this.customCityName = customCityName;
    }

    public void setWeatherIcons(WeatherIconResolver weatherIcons) {
        this.weatherIcons = weatherIcons;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (weatherSource == null) {
            weatherSource = WeatherSourceFactory.create(getContext(), sourceName, cityName);
            weatherSource.setWifiOnly(wifiOnly);
            weatherSource.addListener(this);
        } else {
            weatherSource.refresh();
        }
    }

    @Override
    public void onWeatherLoaded(Context context, WeatherSource.WeatherInfo info) {
        if (StringUtils.isNotEmpty(customCityName)) {
            info.localizedCity = customCityName;
        }
        setText(info.toString());
        if (showIcon) {
            // Night runs from 18:00 to 6:00. The icon is one line high.
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            Drawable icon = weatherIcons.getIcon(info.weather, hour >= 18 || hour < 6);
            icon.setBounds(0, 0, getLineHeight(), getLineHeight());
            setCompoundDrawables(icon, null, null, null);
        }
    }
}
