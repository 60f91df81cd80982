package com.goto_.private_;

import com.squareup.okhttp.Response;

/**
 * Stand-in for OkHttp 2's Response under its scrambled name; hands on to
 * com.squareup.okhttp.Response.
 */
public class throw_ {

    private final Response response;

    throw_(Response response) {
        this.response = response;
    }

    /** isSuccessful */
    public boolean double__4() {
        return response.isSuccessful();
    }

    /** code */
    public int goto__4() {
        return response.code();
    }

    /** body */
    public ResponseBody const__3() {
        return new ResponseBody(response.body());
    }

    /** request */
    public switch_ private__5() {
        return new switch_(response.request());
    }
}
