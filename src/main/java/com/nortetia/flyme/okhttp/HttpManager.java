package com.nortetia.flyme.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.goto_.private_.const_;
import com.goto_.private_.for_;
import com.goto_.private_.switch_;
import com.goto_.private_.throw_;
import com.nortetia.flyme.okhttp.callback.ResponseCallback;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * Process-wide singleton, so all requests share one client, one cookie store and one main-thread
 * handler.
 */
public class HttpManager {

    private static HttpManager instance;

    private for_ client;

    private Handler handler;

    private HttpManager() {
        client = new for_();
        // Cookies are accepted only from the server that set them.
        CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        client.private__6(cookieManager);

        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * The second null check under the lock keeps two racing threads from both constructing an
     * instance.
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

    public for_ getClient() {
        return client;
    }

    public Handler getHandler() {
        return handler;
    }

    public void enqueue(switch_ request, ResponseCallback callback) {
        // A null callback becomes ResponseCallback.EMPTY, so the hooks below need no null checks.
        if (callback == null) {
            callback = ResponseCallback.EMPTY;
        }

        // onConnect runs on the calling thread before the request is queued.
        callback.onConnect(request);
        final ResponseCallback localCallback = callback;
        client.private__7(request).private__8(new const_() {
            @Override
            public void private__5(switch_ easyRequest, IOException e) {
                notifyFailure(easyRequest, e, localCallback);
            }

            @Override
            public void private__6(throw_ response) {
                // Status 400 to 599 is reported as a failure with the body text as the message.
                // Any other status passes the body string to onSuccess.
                if (response.goto__4() >= 400 && response.goto__4() <= 599) {
                    try {
                        notifyFailure(request, new RuntimeException(response.const__3().const__3()), localCallback);
                    } catch (IOException e) {
                        e.printStackTrace();
                        notifyFailure(request, e, localCallback);
                    }
                    return;
                }

                try {
                    String jsonString = response.const__3().const__3();
                    notifySuccess(jsonString, localCallback);
                } catch (IOException e) {
                    notifyFailure(response.private__5(), e, localCallback);
                }
            }
        });
    }

    /**
     * 失败时的处理
     */
    public void notifyFailure(final switch_ request, final Exception e, final ResponseCallback callback) {
        if (callback == null) return;
        // Callbacks run on the main looper, and onStart is always called after onFailure.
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

        // Here too onStart is called after onSuccess.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(o);
                callback.onStart();
            }
        });
    }
}
