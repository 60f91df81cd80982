/*
 * Base for city weather providers: refresh builds a subclass URL, enqueues the request, and on
 * success has the subclass parse the body into a WeatherInfo, which it stores and passes to every
 * live listener. Listeners are held through weak references in a list guarded by its own monitor,
 * and cleared references are purged before each add, remove or notify. The constructor starts the
 * first refresh.
 */
package com.nortetia.flyme.weather;

import android.content.Context;
import android.util.Log;

import com.nortetia.flyme.common.utils.NetworkUtils;
import com.nortetia.flyme.common.utils.StringUtils;
import com.nortetia.flyme.okhttp.callback.ResponseCallback;
import com.nortetia.flyme.okhttp.request.BaseRequest;
import com.squareup.okhttp.Request;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class WeatherSource {

    protected static String TAG = "WeatherSource";

    private Context context;
    private WeatherInfo currentInfo;
    private String cityKey;
    private String cityName;
    private final List<WeakReference<WeatherListener>> listeners = new ArrayList<>();
    private boolean wifiOnly;

    public WeatherSource(Context context, String cityKey, String cityName) {
        this.context = context;
        this.cityKey = cityKey;
        this.cityName = cityName;
        refresh();
    }

    /**
     * The caller must hold the listeners lock; matching uses equals rather than identity.
     */
    private boolean hasListener(WeatherListener weatherListener) {
        for (WeakReference<WeatherListener> i : listeners) {
            final WeatherListener listener = i.get();
            if (weatherListener.equals(listener)) {
                return true;
            }
        }
        return false;
    }

    private void notifyListeners(WeatherInfo info) {
        synchronized (listeners) {
            purgeClearedListeners();
            // Strong references are copied first so no listener can be collected mid-loop, and
            // iterating the copy lets a callback add or remove listeners on this thread without
            // breaking the loop; each failing listener is caught so the rest still run.
            List<WeatherListener> list = new ArrayList<>();
            for (WeakReference<WeatherListener> i : listeners) {
                WeatherListener s = i.get();
                if (s != null) {
                    list.add(s);
                }
            }
            for (WeatherListener s : list) {
                try {
                    s.onWeatherLoaded(context, info);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

    protected abstract WeatherInfo parseResponse(String response);

    protected abstract String buildUrl(String key, String name);

    /**
     * Collects cleared references first and removes them afterwards, since removing while
     * iterating would throw ConcurrentModificationException; the caller holds the lock.
     */
    private void purgeClearedListeners() {
        List<WeakReference<WeatherListener>> list = new ArrayList<>();
        for (WeakReference<WeatherListener> i : listeners) {
            final WeatherListener listener = i.get();
            if (listener == null) {
                list.add(i);
            }
        }
        for (WeakReference<WeatherListener> i : list) {
            listeners.remove(i);
        }
    }

    public void addListener(WeatherListener listener) {
        synchronized (listeners) {
            purgeClearedListeners();
            if (!hasListener(listener)) {
                listeners.add(new WeakReference<WeatherListener>(listener));
            }
        }
    }

    public void removeListener(WeatherListener weatherListener) {
        synchronized (listeners) {
            purgeClearedListeners();
            for (WeakReference<WeatherListener> i : listeners) {
                WeatherListener listener = i.get();
                if (listener != null && weatherListener.equals(listener)) {
                    // The break right after remove keeps the for-each from touching the modified
                    // list.
                    listeners.remove(i);
                    break;
                }
            }
        }
    }

    public void refresh() {
        // When offline, or on a non-Wi-Fi network while wifiOnly is set, the refresh is skipped
        // silently and listeners hear nothing.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        if (wifiOnly && !NetworkUtils.isWifi(context)) {
            return;
        }
        BaseRequest.Builder builder = new BaseRequest.Builder();
        builder.setUrl(buildUrl(cityKey, cityName));
        builder.enqueue(new ResponseCallback<String>() {
            @Override
            public void onFailure(Request request, Exception e) {
                // Failures are only logged; currentInfo keeps its previous value and no listener
                // is told.
                Log.d(WeatherSource.TAG, "onError", e);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    // currentInfo is replaced even by a null parse result, but only a non-null one
                    // is sent to listeners.
                    currentInfo = parseResponse(response);
                    Log.d(WeatherSource.TAG, "mResult=" + currentInfo);
                    if (currentInfo != null) {
                        notifyListeners(currentInfo);
                    }
                } catch (Throwable ex) {
                    Log.d(WeatherSource.TAG, "onError", ex);
                    ex.printStackTrace();
                }
            }
        });
    }

    public static interface WeatherListener {
        void onWeatherLoaded(Context context, WeatherInfo info);
    }

    public class WeatherInfo {
        public String city;
        public String localizedCity;
        public String temperature;
        public String weather;
        @Override
        public String toString() {
            if (StringUtils.isNotEmpty(localizedCity)) {
                return localizedCity + " " + temperature + " " + weather;
            } else {
                return city + " " + temperature + " " + weather;
            }
        }
    }

    /**
     * Affects only later refresh calls; the first one, run from the constructor, always sees
     * false.
     */
    public void setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
    }
}
