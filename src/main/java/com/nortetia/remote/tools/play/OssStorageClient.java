/*
 * Wraps one shared OSS client for reading text objects and uploading files. getInstance builds the
 * client once, under a class lock, from an access key pair decrypted from the app's packed values.
 * The static endpoint must be set before that first call because the constructor reads it then.
 * downloadText and uploadFile block the calling thread and report failure as null or false after
 * printing the stack trace. downloadTextAsync delivers the decoded text or one exception through a
 * DownloadCallback, and the signed flag fixed at construction decides whether those reads carry
 * authorization.
 */
package com.nortetia.remote.tools.play;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.nortetia.flyme.common.utils.DesCipher;
import com.nortetia.flyme.common.utils.StringUtils;
import com.nortetia.flyme.okhttp.U;
import com.nortetia.xzgzs.tools.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public class OssStorageClient {
    private OSS oss;
    /**
     * True only when both decrypted key parts are non-null; downloadTextAsync copies it into each
     * request's authorization flag, and nothing changes it after construction.
     */
    private boolean signed;

    private OssStorageClient(Context context) {
        // The cipher key is the MD5 of a string resource, so the stored key pair only decrypts
        // when that resource holds the value it was encrypted with.
        DesCipher cipher = new DesCipher(StringUtils.md5(context.getString(R.string.flymetoolPack)));
        String accessKey_id = cipher.decrypt(new U().getAccessKeyId());
        String accessKey_secret = cipher.decrypt(new U().getAccessKeySecret());
        // With no key the client still starts: signed calls fail into their error paths, and the
        // update config is read unsigned, as from a public bucket.
        signed = accessKey_id != null && accessKey_secret != null;
        // With no key pair the provider gets empty strings, so the OSSClient below is still
        // constructed and only signed requests are affected.
        OSSPlainTextAKSKCredentialProvider credentialProvider = signed ? new OSSPlainTextAKSKCredentialProvider(accessKey_id, accessKey_secret) : new OSSPlainTextAKSKCredentialProvider("", "");
        // The endpoint is read at this moment, so changing the static field after the first
        // getInstance does not move the already built client.
        oss = new OSSClient(context.getApplicationContext(), endpoint, credentialProvider);
    }

    /**
     * Returns false both when the object is missing and when the check itself fails with a client
     * or service error, so callers cannot tell the two apart.
     */
    public boolean doesObjectExist(String bucketName,String objectKey){
        try {
            return oss.doesObjectExist(bucketName,objectKey);
        } catch (ClientException e) {
            e.printStackTrace();
        } catch (ServiceException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Public and mutable. UpdateChecker reads updateBucket when it fetches its config. A run or test
     * points endpoint at its own server before the client is first made.
     */
    public static String flymeBucket="flyme5";
    public static String updateBucket="flymetools-update";
    public static String endpoint="https://oss-cn-hangzhou.aliyuncs.com";

    private static OssStorageClient instance;

    /**
     * 获取OSS客户端
     */
    public static OssStorageClient getInstance(Context context) {
        // The lock makes the null check and construction one step, so concurrent first calls build
        // a single client; the context passed on any later call is ignored.
        synchronized (OssStorageClient.class) {
            if (instance == null) {
                instance = new OssStorageClient(context);
            }
            return instance;
        }
    }

    /**
     * Blocks until the whole object is read into memory and returns null on any client, service,
     * read or decoding error; unlike downloadTextAsync it leaves the request's authorization flag
     * at its default.
     */
    public String downloadText(String bucket, String objectKey) {
        // 构造下载文件请求。
        GetObjectRequest get = new GetObjectRequest(bucket, objectKey);
        try {
            GetObjectResult result = oss.getObject(get);
            Log.d("Content-Length", "" + result.getContentLength());
            InputStream inputStream = result.getObjectContent();
            ByteArrayOutputStream outTxtStream = new ByteArrayOutputStream();
            try {
                int ch;
                byte[] buf = new byte[2048];
                // Copies in 2048-byte chunks until read returns -1, so the full body is held in
                // memory before decoding.
                while ((ch = inputStream.read(buf)) != -1) {
                    outTxtStream.write(buf, 0, ch);
                }
                // The Content-Encoding header is used as the charset name, with UTF-8 when it is
                // empty; a value that is not a charset name makes toString throw, and the method
                // then returns null.
                String encoding = result.getMetadata().getContentEncoding();
                encoding = StringUtils.isNotEmpty(encoding) ? encoding : "utf-8";
                String ret = outTxtStream.toString(encoding);
                outTxtStream.close();
                inputStream.close();
                return ret;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (ClientException e) {
            e.printStackTrace();
        } catch (ServiceException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * onSuccess does nothing by default, so only onFailure must be implemented.
     */
    public static abstract class DownloadCallback<T> {
        public void onSuccess(T content){

        }
        public abstract void onFailure(GetObjectRequest request,Exception e);
    }

    /**
     * Returns immediately; the result arrives later through callback, as decoded text in onSuccess
     * or as a single exception in onFailure.
     */
    public void downloadTextAsync(String bucket, String objectKey,final DownloadCallback<String> callback) {
        // 构造下载文件请求。
        GetObjectRequest get = new GetObjectRequest(bucket, objectKey);
        // Unsigned clients send the request without authorization, which is how the update config
        // is read when no key pair was decrypted.
        get.setIsAuthorizationRequired(signed);
        oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                handleSuccess(request,result);
            }
            @Override
            public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                handleFailure(request,clientExcepion,serviceException);
            }

            // The client exception is passed on, or the server's when there is none.
            void handleFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException){
                callback.onFailure(request, clientExcepion != null ? clientExcepion : serviceException);
            }
            // Decodes the body the same way as downloadText, with Content-Encoding as charset and
            // UTF-8 by default; read or decoding errors go to callback.onFailure instead of a null
            // result.
            void handleSuccess(GetObjectRequest request, GetObjectResult result){
                ByteArrayOutputStream outTxtStream = new ByteArrayOutputStream();
                InputStream inputStream = result.getObjectContent();
                try {
                    int ch;
                    byte[] buf = new byte[2048];
                    while ((ch = inputStream.read(buf)) != -1) {
                        outTxtStream.write(buf, 0, ch);
                    }
                    String encoding = result.getMetadata().getContentEncoding();
                    encoding = StringUtils.isNotEmpty(encoding) ? encoding : "utf-8";
                    String ret = outTxtStream.toString(encoding);
                    // onSuccess runs before the streams are closed. If it throws, the catch below
                    // also calls onFailure for the same request.
                    callback.onSuccess(ret);
                    outTxtStream.close();
                    inputStream.close();
                    return;
                } catch (Exception e) {
                    callback.onFailure(request, e);
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 上传文件
     */
    public boolean uploadFile(String bucket,String objectKey,File file){
        // 构造上传请求。
        PutObjectRequest put = new PutObjectRequest(bucket, objectKey, file.getAbsolutePath());
        try {
            PutObjectResult putResult = oss.putObject(put);
            Log.d("PutObject", "UploadSuccess");
            Log.d("ETag", putResult.getETag());
            Log.d("RequestId", putResult.getRequestId());
            return true;
        } catch (ClientException e) {
            e.printStackTrace();
        } catch (ServiceException e) {
            e.printStackTrace();
        }
        return false;
    }

}
