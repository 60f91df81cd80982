/*
 * Process-wide holder of one OkHttpClient and a main-thread Handler. enqueue runs a request
 * asynchronously and maps its outcome onto a ResponseCallback. notifyFailure and notifySuccess
 * post the result callbacks to the main thread rather than running them on the network thread.
 * BaseRequest and DownloadRequest take the client and handler from this single instance.
 */
package com.nortetia.flyme.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.nortetia.flyme.okhttp.callback.ResponseCallback;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;

public class HttpManager {

    private static HttpManager instance;

    private OkHttpClient client;

    private Handler handler;

    private HttpManager() {
        client = new OkHttpClient();
        // A null store gives an in-memory cookie store; cookies are kept only when their domain
        // matches the server that sent them.
        CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        client.setCookieHandler(cookieManager);

        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Creates the instance lazily on first call, checking twice around the class lock.
     */
    public static HttpManager getInstance() {
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager();
                }
            }
        }
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public Handler getHandler() {
        return handler;
    }

    public void enqueue(Request request, ResponseCallback callback) {
        // A null callback is replaced by EMPTY so the calls below need no null checks.
        if (callback == null) {
            callback = ResponseCallback.EMPTY;
        }

        // onConnect runs synchronously on the calling thread, before the network call starts.
        callback.onConnect(request);
        final ResponseCallback localCallback = callback;
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request failedRequest, IOException e) {
                notifyFailure(failedRequest, e, localCallback);
            }

            @Override
            public void onResponse(Response response) {
                // Status 400 to 599 counts as failure, and the response body text becomes the
                // RuntimeException message; a 404 with body "not found" reports "not found".
                if (response.code() >= 400 && response.code() <= 599) {
                    try {
                        notifyFailure(request, new RuntimeException(response.body().string()), localCallback);
                    } catch (IOException e) {
                        e.printStackTrace();
                        notifyFailure(request, e, localCallback);
                    }
                    return;
                }

                try {
                    String jsonString = response.body().string();
                    notifySuccess(jsonString, localCallback);
                } catch (IOException e) {
                    notifyFailure(response.request(), e, localCallback);
                }
            }
        });
    }

    /**
     * 失败时的处理
     */
    public void notifyFailure(final Request request, final Exception e, final ResponseCallback callback) {
        if (callback == null) return;
        // On the main thread, onStart is called after onFailure here, and likewise after onSuccess
        // below.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(request, e);
                callback.onStart();
            }
        });
    }

    /**
     * 成功后的响应
     */
    public void notifySuccess(final Object o, final ResponseCallback callback) {
        if (callback == null) return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(o);
                callback.onStart();
            }
        });
    }
}
