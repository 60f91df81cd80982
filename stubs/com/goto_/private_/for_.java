package com.goto_.private_;

import com.squareup.okhttp.OkHttpClient;

import java.net.CookieHandler;

/**
 * Stand-in for OkHttp 2's OkHttpClient under its scrambled name; hands on to
 * com.squareup.okhttp.OkHttpClient.
 */
public class for_ {

    final OkHttpClient client = new OkHttpClient();

    /** setCookieHandler */
    public for_ private__6(CookieHandler cookieHandler) {
        client.setCookieHandler(cookieHandler);
        return this;
    }

    /** newCall */
    public Call private__7(switch_ request) {
        return new Call(client.newCall(request.request));
    }
}
