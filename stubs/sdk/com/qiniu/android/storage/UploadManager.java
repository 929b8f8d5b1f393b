/*
 * Stand-in for the Qiniu upload SDK's UploadManager. The real SDK uploads to Qiniu's hosts, which can't be had, and
 * takes no other host without changing its callers. This one posts the file to the upload storage named by the
 * Java system property "quaroren.server" (the server replacement), as a multipart form with the token and key the
 * way Qiniu's form upload takes them, and hands the reply to the handler on the main thread.
 */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public final class UploadManager {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public void put(final File file, final String key, final String token, final UpCompletionHandler handler,
                    UploadOptions options) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = null;
                ResponseInfo info;
                try {
                    MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("token", token == null ? "" : token)
                            .addFormDataPart("file", file.getName(),
                                    RequestBody.create(MediaType.parse("application/octet-stream"), file));
                    if (key != null) {
                        form.addFormDataPart("key", key);
                    }
                    String host = System.getProperty("quaroren.server", "https://upload.qiniup.com");
                    Request request = new Request.Builder().url(host + "/qiniu/upload").post(form.build()).build();
                    try (Response response = CLIENT.newCall(request).execute()) {
                        String body = response.body().string();
                        info = new ResponseInfo(response.code(), response.isSuccessful() ? null : body);
                        if (response.isSuccessful()) {
                            reply = new JSONObject(body);
                        }
                    }
                } catch (IOException | org.json.JSONException e) {
                    info = new ResponseInfo(-1, e.toString());
                }
                final JSONObject finalReply = reply;
                final ResponseInfo finalInfo = info;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        handler.complete(finalReply == null ? key : finalReply.optString("key", key), finalInfo, finalReply);
                    }
                });
            }
        }).start();
    }
}
