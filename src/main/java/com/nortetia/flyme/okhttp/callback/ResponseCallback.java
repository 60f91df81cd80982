/*
 * Receives the outcome of a request: subclasses must handle failure and a typed success result,
 * and may override the start, connect and progress hooks, which do nothing by default.
 */
package com.nortetia.flyme.okhttp.callback;

import com.squareup.okhttp.Request;

public abstract class ResponseCallback<T> {

    public static final ResponseCallback<String> EMPTY = new ResponseCallback<String>() {
        @Override
        public void onFailure(Request request, Exception e) {

        }

        @Override
        public void onSuccess(String response) {

        }
    };

    public abstract void onFailure(Request request, Exception e);

    public void onConnect(Request request) {
    }

    public void onProgress(float progress) {
    }

    public void onStart() {
    }

    public abstract void onSuccess(T response);

}
