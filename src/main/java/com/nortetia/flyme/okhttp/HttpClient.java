/*
 * Entry points for HTTP calls. fetchBody does a blocking GET with a fresh OkHttpClient. get and
 * download go through BaseRequest.Builder, which runs them asynchronously on the shared
 * HttpManager client. Both asynchronous paths attach the four static header values, so those
 * fields must be assigned before a request is built to take effect.
 */
package com.nortetia.flyme.okhttp;

import com.nortetia.flyme.okhttp.callback.ResponseCallback;
import com.nortetia.flyme.okhttp.request.BaseRequest;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;

public class HttpClient {

    public static String accessKey = "NULL";
    public static int restVersion = 0;
    public static String sign = "NULL";
    public static String requestId = "NULL";

    /**
     * Reads the static fields at call time, so a change affects only requests built afterwards.
     */
    private static BaseRequest.Builder newBuilder() {
        BaseRequest.Builder builder = new BaseRequest.Builder();
        builder.addHeader("X-EXAMPLE-REST-KEY", accessKey);
        builder.addHeader("X-EXAMPLE-REST-VERSION", String.valueOf(restVersion));
        builder.addHeader("X-EXAMPLE-REST-SIGN", sign);
        builder.addHeader("X-EXAMPLE-REST-ID", requestId);
        return builder;
    }

    /**
     * Runs synchronously on the calling thread and returns null on an IOException or when
     * isSuccessful is false.
     */
    public static String fetchBody(String url){
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        try {
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                return response.body().string();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void get(String url, ResponseCallback responseCallback) {
        newBuilder().setUrl(url).enqueue(responseCallback);
    }

    /**
     * Splits the target into parent directory and file name, which DownloadRequest recombines when
     * writing.
     */
    public static void download(String url, File file, ResponseCallback responseCallback) {
        BaseRequest.Builder builder = newBuilder().setUrl(url);
        builder.setDirPath(file.getParent());
        builder.setFileName(file.getName());
        builder.enqueueDownload(responseCallback);
    }

}
