package com.fr.android.platform.utils.http;

import android.content.Context;

import com.fr.android.core.utils.AppManager;
import com.fr.android.stable.IFLogger;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The viewer's HTTP client. Requests are tagged with the activity they were made for, so that
 * activity can cancel them all when it closes. Cookies the server sets are kept for the process.
 */
public class HttpUtil {

    private static final int TIMEOUT_SECONDS = 30;
    private static final String CHARSET = "UTF-8";

    private static final OkHttpClient CLIENT = createClient();

    private HttpUtil() {
    }

    private static OkHttpClient createClient() {
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        client.setReadTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        client.setWriteTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        client.setCookieHandler(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        return client;
    }

    /**
     * baseUrl?op=..&cmd=..&name=value..., every part URL-encoded in UTF-8. An empty op or cmd is
     * left out, so with neither the URL is asked for as it is, plus the parameters. A null value is
     * sent as "".
     */
    static String buildUrl(String baseUrl, String op, String cmd, Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        if (op != null && op.length() > 0) {
            appendParam(query, "op", op);
        }
        if (cmd != null && cmd.length() > 0) {
            appendParam(query, "cmd", cmd);
        }
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null) {
                    appendParam(query, entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
            }
        }
        String url = baseUrl == null ? "" : baseUrl;
        if (query.length() == 0) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    private static void appendParam(StringBuilder query, String name, String value) {
        if (query.length() > 0) {
            query.append('&');
        }
        query.append(encode(name)).append('=').append(encode(value));
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, CHARSET);
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * A GET of url tagged with the activity of context (the top activity when context is null),
     * answered on an OkHttp thread.
     */
    static Call get(String url, Context context, com.squareup.okhttp.Callback callback) {
        Request.Builder builder = new Request.Builder().url(url).get();
        Object tag = tagOf(context);
        if (tag != null) {
            builder.tag(tag);
        }
        Call call = CLIENT.newCall(builder.build());
        call.enqueue(callback);
        return call;
    }

    /**
     * A POST of body to url, tagged like get.
     */
    static Call post(String url, Context context, RequestBody body, com.squareup.okhttp.Callback callback) {
        Request.Builder builder = new Request.Builder().url(url).post(body);
        Object tag = tagOf(context);
        if (tag != null) {
            builder.tag(tag);
        }
        Call call = CLIENT.newCall(builder.build());
        call.enqueue(callback);
        return call;
    }

    private static Object tagOf(Context context) {
        return context == null ? AppManager.getInstance().getTopActivity() : AppManager.getActivity(context);
    }

    /**
     * Cancels every request still running for the activity of context; their callbacks are not
     * called.
     */
    public static void cancelRequests(Context context) {
        Object tag = tagOf(context);
        if (tag != null) {
            IFLogger.i("HttpUtil", "cancel requests of " + tag);
            CLIENT.cancel(tag);
        }
    }
}
