package com.goto_.private_;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for OkHttp 2's ResponseBody (the callers never name its type); hands on to
 * com.squareup.okhttp.ResponseBody.
 */
public class ResponseBody {

    private final com.squareup.okhttp.ResponseBody body;

    ResponseBody(com.squareup.okhttp.ResponseBody body) {
        this.body = body;
    }

    /** string */
    public String const__3() throws IOException {
        return body.string();
    }

    /** byteStream */
    public InputStream double__4() throws IOException {
        return body.byteStream();
    }

    /** contentLength */
    public long goto__4() throws IOException {
        return body.contentLength();
    }
}
