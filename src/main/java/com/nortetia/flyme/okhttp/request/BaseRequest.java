/*
 * Base of the request objects. execute runs prepare, which builds the body, passes it through
 * wrapBody and builds the Request, then hands that Request to HttpManager.enqueue. Subclasses
 * supply buildRequestBody and buildRequest. The nested Builder collects the url and headers, then
 * enqueue or enqueueDownload creates a GetRequest or DownloadRequest and executes it at once.
 */
package com.nortetia.flyme.okhttp.request;

import com.nortetia.flyme.okhttp.HttpManager;
import com.nortetia.flyme.okhttp.callback.ResponseCallback;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * 请求的基本参数
 */

public abstract class BaseRequest {

    protected OkHttpClient client;
    protected HttpManager manager;
    protected Request request;
    protected RequestBody requestBody;

    protected String url;
    protected Object tag;
    protected Map<String, String> queryParams;
    protected Map<String, String> headers;

    /**
     * Uses the single HttpManager client, so all requests share its cookie handling.
     */
    protected BaseRequest(String url, Object tag, Map<String, String> queryParams, Map<String, String> headers) {
        manager = HttpManager.getInstance();
        client = manager.getClient();

        this.url = url;
        this.tag = tag;
        this.queryParams = queryParams;
        this.headers = headers;

    }


    protected abstract RequestBody buildRequestBody();

    /**
     * Order matters: wrapBody sees the freshly built body, and buildRequest runs last, after
     * requestBody is final.
     */
    protected void prepare(ResponseCallback callback) {
        requestBody = buildRequestBody();
        requestBody = wrapBody(requestBody, callback);
        request = buildRequest();
    }

    /**
     * Returns the body unchanged; an override can replace it using the callback.
     */
    protected RequestBody wrapBody(RequestBody requestBody, ResponseCallback callback) {
        return requestBody;
    }

    protected abstract Request buildRequest();

    protected void addHeaders(Request.Builder builder, Map<String, String> headers) {
        if (builder == null) {
            throw new IllegalArgumentException("builder can not be empty!");
        }

        Headers.Builder headerBuilder = new Headers.Builder();
        // With no headers, the builder is left untouched and keeps its defaults.
        if (headers == null || headers.isEmpty()) {
            return;
        }

        for (String key : headers.keySet()) {
            // add appends rather than replaces, so every map entry becomes its own header line.
            headerBuilder.add(key, headers.get(key));
        }

        // Replaces any headers already on the builder with the collected set.
        builder.headers(headerBuilder.build());
    }

    public void execute(ResponseCallback callback) {
        prepare(callback);
        manager.enqueue(request, callback);
    }

    public static class Builder {

        private String url;
        private Object tag;
        private Map<String, String> params;
        private Map<String, String> headers;
        private int priority = -1;

        private String fileName;
        private String dirPath;

        public Builder setDirPath(String dirPath) {
            this.dirPath = dirPath;
            return this;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public BaseRequest enqueueDownload(ResponseCallback callback) {
            final BaseRequest request = new DownloadRequest(url, tag, params, headers, fileName, dirPath);
            request.execute(callback);
            return request;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder addHeader(String name, String value) {
            if (headers == null) {
                // IdentityHashMap compares keys by reference. Equal names held in distinct String
                // objects stay as separate entries, while repeated literals are interned and so
                // overwrite each other.
                headers = new IdentityHashMap<>();
            }
            headers.put(name, value);
            return this;
        }

        /**
         * Builds a GetRequest from the collected values, starts it immediately and returns it.
         */
        public BaseRequest enqueue(ResponseCallback callback) {
            final BaseRequest request = new GetRequest(url, tag, params, headers);
            request.execute(callback);
            return request;
        }
    }
}
