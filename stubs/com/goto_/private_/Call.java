package com.goto_.private_;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Stand-in for OkHttp 2's Call (the callers never name its type); hands on to
 * com.squareup.okhttp.Call.
 */
public class Call {

    private final com.squareup.okhttp.Call call;

    Call(com.squareup.okhttp.Call call) {
        this.call = call;
    }

    /** execute */
    public throw_ private__6() throws IOException {
        return new throw_(call.execute());
    }

    /** enqueue */
    public void private__8(final const_ callback) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                callback.private__5(new switch_(request), e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                callback.private__6(new throw_(response));
            }
        });
    }
}
