/*
 * GET request that streams the response body to a file instead of reading it as a string. execute
 * builds the request through prepare and enqueues it on the shared client. On a successful
 * response, writeToFile copies the bytes into dirPath/fileName while posting progress to the main
 * thread. The absolute path of the file is then delivered through notifySuccess, and errors go
 * through notifyFailure.
 */
package com.nortetia.flyme.okhttp.request;

import com.nortetia.flyme.okhttp.HttpLog;
import com.nortetia.flyme.okhttp.HttpManager;
import com.nortetia.flyme.okhttp.callback.ResponseCallback;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class DownloadRequest extends GetRequest {

    private String fileName;
    private String dirPath;

    protected DownloadRequest(String url, Object tag, Map<String, String> queryParams, Map<String, String> headers,
                              String fileName, String dirPath) {
        super(url, tag, queryParams, headers);
        this.fileName = fileName;
        this.dirPath = dirPath;
    }


    /**
     * Returns the absolute path of the written file. Errors while closing the streams are
     * swallowed, while read or write errors propagate to execute.
     */
    public String writeToFile(Response response, final ResponseCallback callback) throws IOException {
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;
        try {
            is = response.body().byteStream();
            // This is -1 when the length is unknown, so the fraction posted below then comes out
            // negative.
            final long total = response.body().contentLength();
            HttpLog.log("" + total);
            long sum = 0;

            File dir = new File(dirPath);
            if (!dir.exists()) {
                // Missing directories, parents included, are created; FileOutputStream truncates
                // an existing file of the same name.
                dir.mkdirs();
            }

            File file = new File(dir, fileName);

            fos = new FileOutputStream(file);
            while ((len = is.read(buf)) != -1) {
                sum += len;
                fos.write(buf, 0, len);

                if (callback != null) {
                    // Copied into a final local because sum keeps changing while the posted
                    // Runnable runs later.
                    final long finalSum = sum;
                    manager.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Fraction done: with a total of 4096, the first 2048-byte chunk posts
                            // 0.5.
                            callback.onProgress(finalSum * 1.0f / total);
                        }
                    });
                }
            }
            fos.flush();
            return file.getAbsolutePath();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }


    @Override
    public void execute(final ResponseCallback callback) {
        prepare(callback);
        Callback httpCallback = new Callback() {
            @Override
            public void onFailure(Request failedRequest, IOException e) {
                manager.notifyFailure(failedRequest, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                // For status 400 to 599, the failure message is the code alone, such as "404", and
                // nothing is written to the file.
                if (response.code() >= 400 && response.code() <= 599) {
                    try {
                        HttpManager.getInstance().notifyFailure(response.request(), new Exception(String.valueOf(response.code())), callback);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return;
                }
                try {
                    String filePath = writeToFile(response, callback);
                    HttpManager.getInstance().notifySuccess(filePath, callback);
                } catch (IOException e) {
                    e.printStackTrace();
                    HttpManager.getInstance().notifyFailure(response.request(), e, callback);
                }
            }
        };

        client.newCall(request).enqueue(httpCallback);
    }
}
