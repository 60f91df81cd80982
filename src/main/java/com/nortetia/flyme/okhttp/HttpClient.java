package com.nortetia.flyme.okhttp;

import com.goto_.private_.for_;
import com.goto_.private_.switch_;
import com.goto_.private_.throw_;
import com.nortetia.flyme.okhttp.callback.ResponseCallback;
import com.nortetia.flyme.okhttp.request.BaseRequest;

import java.io.File;
import java.io.IOException;

public class HttpClient {

    /**
     * These values are read each time a builder is made, so changes apply only to requests built
     * afterwards.
     */
    public static String accessKey = "NULL";
    public static int restVersion = 0;
    public static String sign = "NULL";
    public static String requestId = "NULL";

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
     * double__4 is false.
     */
    public static String fetchBody(String url){
        for_ client = new for_();
        switch_ request = new switch_.private__2().private__8(url).private__11();
        try {
            throw_ response = client.private__7(request).private__6();
            if (response.double__4()) {
                return response.const__3().const__3();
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
     * The file's parent directory and name become the download target, and DownloadRequest writes
     * the body there.
     */
    public static void download(String url, File file, ResponseCallback responseCallback) {
        BaseRequest.Builder builder = newBuilder().setUrl(url);
        builder.setDirPath(file.getParent());
        builder.setFileName(file.getName());
        builder.enqueueDownload(responseCallback);
    }

}
