package com.nortetia.flyme.okhttp.callback;

import com.goto_.private_.switch_;

/**
 * Base for request callbacks. Only onFailure and onSuccess must be implemented; the other hooks
 * default to doing nothing.
 */
public abstract class ResponseCallback<T> {

    /**
     * Shared callback for callers that do not need the result. It ignores every event.
     */
    public static final ResponseCallback<String> EMPTY = new ResponseCallback<String>() {
        @Override
        public void onFailure(switch_ error, Exception e) {

        }

        @Override
        public void onSuccess(String response) {

        }
    };

    public abstract void onFailure(switch_ error, Exception e);

    public void onConnect(switch_ error) {
    }

    public void onProgress(float progress) {
    }

    public void onStart() {
    }

    public abstract void onSuccess(T response);

}
