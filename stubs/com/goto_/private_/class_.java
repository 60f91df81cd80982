package com.goto_.private_;

import com.squareup.okhttp.Headers;

/**
 * Stand-in for OkHttp 2's Headers and Headers.Builder under their scrambled names; hands on to
 * com.squareup.okhttp.Headers.
 */
public class class_ {

    final Headers headers;

    class_(Headers headers) {
        this.headers = headers;
    }

    /**
     * Headers.Builder
     */
    public static class private__2 {

        private final Headers.Builder builder = new Headers.Builder();

        /** add */
        public private__2 private__6(String name, String value) {
            builder.add(name, value);
            return this;
        }

        /** build */
        public class_ private__7() {
            return new class_(builder.build());
        }
    }
}
