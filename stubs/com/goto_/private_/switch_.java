package com.goto_.private_;

import com.squareup.okhttp.Request;

/**
 * Stand-in for OkHttp 2's Request and Request.Builder under their scrambled names; hands on to
 * com.squareup.okhttp.Request.
 */
public class switch_ {

    final Request request;

    switch_(Request request) {
        this.request = request;
    }

    /**
     * Request.Builder
     */
    public static class private__2 {

        private final Request.Builder builder = new Request.Builder();

        /** url */
        public private__2 private__8(String url) {
            builder.url(url);
            return this;
        }

        /** tag */
        public private__2 private__7(Object tag) {
            builder.tag(tag);
            return this;
        }

        /** headers */
        public private__2 private__5(class_ headers) {
            builder.headers(headers.headers);
            return this;
        }

        /** build */
        public switch_ private__11() {
            return new switch_(builder.build());
        }
    }
}
