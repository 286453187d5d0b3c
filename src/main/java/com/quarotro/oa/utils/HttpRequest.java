/*
 * Sends HTTP calls through one lazily built OkHttpClient shared by every instance, and either
 * hands each reply to a caller's handler as a string or saves the body to a file on external
 * storage. Each request method first makes sure the client exists, then resets its timeouts, may
 * attach a disk cache, and enqueues the call, so the callbacks run off the calling thread. Replies
 * to getRequest and postRequest are stored in SharedPreferences under the URL. On network failure,
 * each string-returning method replays that stored reply or builds an error JSON with resultCode
 * "0". Each callback also closes a progress dialog.
 */
package com.quarotro.oa.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;

import com.github.lzyzsd.jsbridge.util.BridgeUtil;
import com.quarotro.oa.common.Utility;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {


    protected Context context;

    protected boolean stopped = false;
    /**
     * When true, showProgressBar does nothing; it is set through the constructors'
     * showPromptWhenNull argument.
     */
    protected boolean alertResultNull = false;

    protected boolean showProgressDialog = true;
    /**
     * Held so dismissProgress can close it; it is either passed in or created by showProgressBar.
     */
    public Dialog progressDialog;
    protected String prompt;
    public String networkType = "";

    /**
     * Target file name for postDownloadFileRequest; only the three-argument constructor sets it.
     */
    private String strSaveFileName;

    private final String TAG = "HttpRequest";

    public HttpRequest(Context context) {
        this.context = context;
    }

    public HttpRequest(Context mContext, Dialog _progressDialog) {
        this.context = mContext;
        this.progressDialog = _progressDialog;
    }

    public HttpRequest(Context mContext, boolean showPromptWhenNull) {
        this.context = mContext;
        this.alertResultNull = showPromptWhenNull;
    }

    public HttpRequest(Context mContext, String aPrompt) {
        this.context = mContext;
        this.prompt = aPrompt;
    }


    /**
     * The third argument is stored as the download file name, not as the dialog prompt.
     */
    public HttpRequest(Context mContext, boolean showPromptWhenNull, String aPrompt) {
        this.context = mContext;
        this.alertResultNull = showPromptWhenNull;
        this.strSaveFileName = aPrompt;
    }

    /**
     * Static, so cookies, cache and timeouts are shared by all HttpRequest instances and all
     * calls.
     */
    private static OkHttpClient mOkHttpClient;

    private void getOkHttpClientManager() {
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient();
            // Passing null gives the default in-memory cookie store; cookies are accepted only
            // from the host that served the response.
            CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER);
            mOkHttpClient.setCookieHandler(cookieManager);
        }
    }

    /**
     * The reply reaches clientHandler as a string. On failure that string is the last stored reply
     * for the same URL, or a synthetic error JSON.
     */
    public void getRequest(final String url, final Boolean ISCACHE, final HttpClientHandler clientHandler) {
        getOkHttpClientManager();
        final Request request = new Request.Builder()
                .get()
                .url(url)
                .build();
        // The timeouts are set on the shared client on every call, so a call made after a download
        // no longer uses the download's 180-second read timeout.
        mOkHttpClient.setConnectTimeout(50, TimeUnit.SECONDS);
        mOkHttpClient.setReadTimeout(120, TimeUnit.SECONDS);//设置读取超时时间
        mOkHttpClient.setWriteTimeout(35, TimeUnit.SECONDS);//设置写的超时时间
        // The cache is attached at most once; after the first request that asks for it, every
        // later request uses it, including those passing false. Its size is 5 * 1024 * 1024 =
        // 5,242,880 bytes.
        if (ISCACHE && mOkHttpClient.getCache() == null) {
            mOkHttpClient.setCache(new Cache(new File("data/data/com.rencn.appbasicframework/xintai/data"), 5 * 1024 * 1024));
        }
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Response response) throws IOException {
                String disposeData = disposeResponseData(response);
                // The URL is the storage key, so the next failure on the same URL can replay this
                // reply.
                Utility.addSharedPreferences(context, url, disposeData);
                clientHandler.onResponse(disposeData);
                // This closes only the instance's own dialog, not the shared one the post methods
                // open.
                dismissProgress();
            }

            @Override
            public void onFailure(Request request, IOException e) {
                // A failure falls back to the last stored reply for this exact URL, which may have
                // been written by getRequest or postRequest.
                String responseStr = Utility.getSharedPreferences(context, url);
                if (responseStr == null || responseStr.equals("")) {
                    // Double quotes in the message become spaces so the JSON stays well formed; a
                    // null message becomes the text "null" through String.valueOf.
                    responseStr = "{" + "\"errorMessage\": \"" + String.valueOf(e.getMessage()).replace("\"", " ") +
                            "\"," + "\"responseObject\": {}," +
                            "\"resultCode\": \"0\"" +
                            "}";
                }
                clientHandler.onResponse(responseStr);
                dismissProgress();
            }
        });
    }

    public void postRequest(final String url, final String data, final Boolean ISCACHE, final HttpClientHandler clientHandler) {
        MediaType JSON = MediaType.parse("text/x-markdown;charset=utf-8");
        // The POST methods use CommonFunction's dialog rather than this instance's progressDialog.
        CommonFunction.createProgressDialog(context);


        final String jsonstr = data;
        RequestBody body = RequestBody.create(JSON, jsonstr);
        getOkHttpClientManager();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        mOkHttpClient.setConnectTimeout(50, TimeUnit.SECONDS);
        mOkHttpClient.setReadTimeout(120, TimeUnit.SECONDS);//设置读取超时时间
        mOkHttpClient.setWriteTimeout(35, TimeUnit.SECONDS);//设置写的超时时间
        if (ISCACHE && mOkHttpClient.getCache() == null) {
            mOkHttpClient.setCache(new Cache(new File("data/data/com.rencn.appbasicframework/xintai/data"), 5 * 1024 * 1024));
        }

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onResponse(Response response) throws IOException {
                String disposeData = disposeResponseData(response);
                Utility.addSharedPreferences(context, url, disposeData);
                clientHandler.onResponse(disposeData);
                CommonFunction.closeProgressDiallog();
            }

            @Override
            public void onFailure(Request request, IOException e) {
                String responseStr = Utility.getSharedPreferences(context, url);
                if (responseStr == null || responseStr.equals("")) {
                    responseStr = "{" + "\"errorMessage\": \"" + String.valueOf(e.getMessage()).replace("\"", " ") +
                            "\"," + "\"responseObject\": {}," +
                            "\"resultCode\": \"0\"" +
                            "}";
                }
                clientHandler.onResponse(responseStr);
                CommonFunction.closeProgressDiallog();
            }
        });
    }

    /**
     * Same flow as postRequest, but the reply is not stored. A failure can still replay a reply
     * that another method stored for the URL.
     */
    public void postRequest2(final String url, final String oldData, final Boolean ISCACHE, final HttpClientHandler clientHandler) {
        MediaType JSON = MediaType.parse("text/plain;charset=UTF-8");
        CommonFunction.createProgressDialog(context);


        String data = oldData;
        RequestBody body = RequestBody.create(JSON, data);
        getOkHttpClientManager();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        request.headers();

        mOkHttpClient.setConnectTimeout(50, TimeUnit.SECONDS);
        mOkHttpClient.setReadTimeout(120, TimeUnit.SECONDS);//设置读取超时时间
        mOkHttpClient.setWriteTimeout(35, TimeUnit.SECONDS);//设置写的超时时间
        if (ISCACHE && mOkHttpClient.getCache() == null) {
            mOkHttpClient.setCache(new Cache(new File("data/data/com.rencn.appbasicframework/xintai/data"), 5 * 1024 * 1024));
        }

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onResponse(Response response) throws IOException {
                String disposeData = disposeResponseData(response);
                clientHandler.onResponse(disposeData);
                CommonFunction.closeProgressDiallog();
            }

            @Override
            public void onFailure(Request request, IOException e) {
                String responseStr = Utility.getSharedPreferences(context, url);
                if (responseStr == null || responseStr.equals("")) {
                    responseStr = "{" + "\"errorMessage\": \"" + String.valueOf(e.getMessage()).replace("\"", " ") +
                            "\"," + "\"responseObject\": {}," +
                            "\"resultCode\": \"0\"" +
                            "}";
                }
                clientHandler.onResponse(responseStr);
                CommonFunction.closeProgressDiallog();
            }
        });
    }

    /**
     * 下载单个附件
     *
     * @param url           下载地址
     * @param oldData       请求体
     * @param ISCACHE       是否启用缓存
     * @param clientHandler 结果回调
     */
    public void postDownloadFileRequest(final String url, final String oldData, final Boolean ISCACHE, final HttpClientDownloadHandler clientHandler) {
        MediaType JSON = MediaType.parse("text/plain;charset=UTF-8");
        // The session id stored at login is sent by hand as a Cookie header, in addition to any
        // cookies the shared cookie manager holds.
        String sid = Utility.getSharedPreferences(context, "sid");
        CommonFunction.createProgressDialog(context);


        String data = oldData;
        RequestBody body = RequestBody.create(JSON, data);
        getOkHttpClientManager();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("Cookie", "sid=" + sid)
                .tag("download")
                .build();
        mOkHttpClient.setConnectTimeout(50, TimeUnit.SECONDS);
        // Read timeout is raised to 180 seconds for file bodies.
        mOkHttpClient.setReadTimeout(180, TimeUnit.SECONDS);//设置读取超时时间
        mOkHttpClient.setWriteTimeout(35, TimeUnit.SECONDS);//设置写的超时时间
        if (ISCACHE && mOkHttpClient.getCache() == null) {
            mOkHttpClient.setCache(new Cache(new File("data/data/com.rencn.appbasicframework/xintai/data"), 5 * 1024 * 1024));
        }

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onResponse(Response response) throws IOException {
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    // A non-2xx status is turned into an exception, so it goes to the catch block
                    // and is reported as code 1 with text such as "HTTP 404".
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // Create file
                    String fileDir = "/app/download/file";
                    // The file goes to <external storage>/app/download/file/<strSaveFileName>, and
                    // an existing file of that name is overwritten.
                    File saveFileDir = new File(Environment.getExternalStorageDirectory(), fileDir);
                    if (!saveFileDir.exists()) {
                        saveFileDir.mkdirs();
                    }
                    File saveFile = new File(saveFileDir.getPath(), strSaveFileName);
                    fos = new FileOutputStream(saveFile);
                    // Copies the body in 2048-byte chunks until read returns -1.
                    byte[] buff = new byte[2048];
                    int len;
                    while ((len = is.read(buff)) != -1) {
                        fos.write(buff, 0, len);
                    }
                    fos.flush();
                    fos.close();
                    is.close();
                    // Code 0 with an empty message means the file was written in full.
                    clientHandler.onResponse(0, "");
                } catch (Exception e) {
                    Log.e(TAG, "onResponse: " + e.toString());
                    // Either stream may still be null or open, depending on where the failure
                    // happened.
                    closeQuietly(fos);
                    closeQuietly(is);
                    clientHandler.onResponse(1, e.toString());
                }

                // The dialog is closed after the handler runs, while onFailure below closes it
                // before.
                CommonFunction.closeProgressDiallog();
            }

            @Override
            public void onFailure(Request arg0, IOException e) {
                Log.e(TAG, "postDownloadFileRequest onFailure: arg0 : " + arg0.toString() + "\targ1: " + e.toString());
                CommonFunction.closeProgressDiallog();
                clientHandler.onResponse(1, e.toString());
            }
        });
    }

    /**
     * Returns the raw body whenever it is non-empty, even if it is not JSON or carries resultCode
     * "0". The built error JSON replaces the body only when the body was empty or could not be
     * read.
     */
    private String disposeResponseData(Response response) {
        String responseStr = "";
        String errorMesage = "";
        try {
            responseStr = response.body().string();
            if (responseStr == null || responseStr.equals(""))
                errorMesage = "网络返回数据为空";
            else {
                JSONObject responseJson;
                try {
                    responseJson = new JSONObject(responseStr);

                    // getString throws JSONException when the key is missing, so a body without
                    // resultCode takes the format-error branch.
                    if (responseJson.getString("resultCode").equals("0"))
                        errorMesage = responseJson.getString("errorMessage").replace("\"", " ");
                } catch (JSONException e) {
                    errorMesage = "返回json数据格式错误";
                    e.printStackTrace();
                }
            }

        } catch (IOException e) {
            errorMesage = "网络数据Response返回异常";
            e.printStackTrace();
        }
        if (errorMesage != null && !errorMesage.equals("")) {
            String errorResponseStr = "{" + "\"errorMessage\": \"" + errorMesage +
                    "\"," + "\"responseObject\": {}," +
                    "\"resultCode\": \"0\"" +
                    "}";
            // For example, an empty body yields {"errorMessage": "网络返回数据为空", "responseObject": {},
            // "resultCode": "0"}. A non-empty body is never replaced here.
            if (responseStr == null || responseStr.equals("")) {
                responseStr = errorResponseStr;
            }
        }

        return responseStr;
    }


    /**
     * Ignores null and swallows close errors, so cleanup in the catch block cannot throw.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    public void showProgressBar() {
        // Creates a dialog only if none is held, so repeated calls show one dialog until
        // dismissProgress clears the field.
        if (!alertResultNull && showProgressDialog && progressDialog == null) {
            BridgeUtil bridgeUtil = new BridgeUtil();
            progressDialog = bridgeUtil.showProgressBar(context, prompt);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int key, KeyEvent event) {
                    if ((key == KeyEvent.KEYCODE_BACK)) {
                        stopped = true;
                    }
                    // Returning false leaves the key to the dialog's default handling, so Back
                    // still closes it after stopped is set.
                    return false;
                }
            });

        }
    }

    public void dismissProgress() {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog.cancel();
            // Clearing the field lets the next showProgressBar call create a new dialog.
            progressDialog = null;
        }
    }

}
