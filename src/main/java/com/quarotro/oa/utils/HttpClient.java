package com.quarotro.oa.utils;

import android.util.Log;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.util.concurrent.TimeUnit;

/**
 * 同步的表单请求 (login). Call it off the main thread.
 */
public class HttpClient {

    private static final String TAG = "HttpClient";
    private static OkHttpClient client;

    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
            client.setConnectTimeout(30, TimeUnit.SECONDS);
            client.setReadTimeout(60, TimeUnit.SECONDS);
            client.setWriteTimeout(30, TimeUnit.SECONDS);
        }
        return client;
    }

    /**
     * POSTs the form fields userCode and password to url.
     *
     * @return the reply body, or null when the request fails or the server answers with an error
     * status
     */
    public static String requestByHttpPost(String url, String userCode, String password) {
        try {
            RequestBody body = new FormEncodingBuilder()
                    .add("userCode", userCode)
                    .add("password", password)
                    .build();
            Request request = new Request.Builder().url(url).post(body).build();
            Response response = getClient().newCall(request).execute();
            if (!response.isSuccessful()) {
                Log.e(TAG, "requestByHttpPost: HTTP " + response.code());
                response.body().close();
                return null;
            }
            return response.body().string();
        } catch (Exception e) {
            Log.e(TAG, "requestByHttpPost: " + e.toString());
            return null;
        }
    }
}
