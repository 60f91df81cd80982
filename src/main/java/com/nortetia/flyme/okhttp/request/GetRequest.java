/*
 * GET request with no body. The query parameters are appended to the URL before the Request is
 * built with headers and tag.
 */
package com.nortetia.flyme.okhttp.request;

import android.text.TextUtils;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.util.Map;

public class GetRequest extends BaseRequest {

    protected GetRequest(String url, Object tag, Map<String, String> queryParams, Map<String, String> headers) {
        super(url, tag, queryParams, headers);
    }

    private String buildUrl(String url, Map<String, String> queryParams) {
        StringBuilder builder = new StringBuilder();
        builder.append(url + "?");
        if (queryParams != null && !queryParams.isEmpty()) {
            for (String key : queryParams.keySet()) {
                builder.append(key).append("=").append(queryParams.get(key)).append("&");
            }
        }
        // Drops the trailing '&', or the lone '?' when there are no parameters: "u" with {a=1}
        // gives "u?a=1", and with none gives "u".
        return builder.deleteCharAt(builder.length() - 1).toString();
    }

    @Override
    protected RequestBody buildRequestBody() {
        return null;
    }

    @Override
    protected Request buildRequest() {
        // A null or empty url is rejected before any URL building.
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url can not be empty!");
        }

        url = buildUrl(url, queryParams);
        Request.Builder builder = new Request.Builder();

        addHeaders(builder, headers);

        builder.url(url).tag(tag);
        return builder.build();
    }
}
