package com.fr.android.platform.utils.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.fr.android.core.R;
import com.fr.android.core.server.ServerInfoManager;
import com.fr.android.core.server.ServerModelParser;
import com.fr.android.ifbase.IFContextHelper;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.platform.utils.IFContextManager;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFResourceUtil;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Requests to a report server: GET baseUrl?op=..&cmd=..&params (an empty op and cmd ask for the
 * URL as it is), answered as JSON, text or bytes on the main thread. The *WithWaitDialog calls
 * show a cancelable wait dialog on the given activity meanwhile; cancelling it drops the request
 * and tells a CallbackWithCancel. The first request to a server also fetches that server's module
 * versions (op=fr_server&cmd=server_info) into ServerInfoManager.
 */
public class IFNetworkHelper {

    static final String OP_SERVER_INFO = "fr_server";
    static final String CMD_SERVER_INFO = "server_info";
    private static final String KEY_SUPPORT = "support";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Set<String> contactedServers = new HashSet<String>();

    private IFNetworkHelper() {
    }

    private interface Parser<T> {
        T parse(Response response) throws Exception;
    }

    private static final Parser<JSONObject> JSON_OBJECT = new Parser<JSONObject>() {
        @Override
        public JSONObject parse(Response response) throws Exception {
            return new JSONObject(response.body().string());
        }
    };

    private static final Parser<JSONArray> JSON_ARRAY = new Parser<JSONArray>() {
        @Override
        public JSONArray parse(Response response) throws Exception {
            return new JSONArray(response.body().string());
        }
    };

    private static final Parser<String> TEXT = new Parser<String>() {
        @Override
        public String parse(Response response) throws Exception {
            return response.body().string();
        }
    };

    private static final Parser<byte[]> BYTES = new Parser<byte[]>() {
        @Override
        public byte[] parse(Response response) throws Exception {
            return response.body().bytes();
        }
    };

    public static void loadJSONDataAsync(String baseUrl, String op, String cmd, Map<String, String> params,
                                         Callback<JSONObject> callback) {
        request(baseUrl, op, cmd, params, JSON_OBJECT, callback, null, false);
    }

    public static void loadJSONDataAsyncWithWaitDialog(String baseUrl, String op, String cmd, Map<String, String> params,
                                                       Callback<JSONObject> callback, Context context) {
        request(baseUrl, op, cmd, params, JSON_OBJECT, callback, context, true);
    }

    public static void loadJSONArrayAsync(String baseUrl, String op, String cmd, Map<String, String> params,
                                          Callback<JSONArray> callback) {
        request(baseUrl, op, cmd, params, JSON_ARRAY, callback, null, false);
    }

    public static void loadTextString(String baseUrl, String op, String cmd, Map<String, String> params,
                                      Callback<String> callback) {
        request(baseUrl, op, cmd, params, TEXT, callback, null, false);
    }

    /**
     * Like loadTextString; the callback may be null when the answer does not matter.
     */
    public static void getStringData(String baseUrl, String op, String cmd, Map<String, String> params,
                                     Callback<String> callback) {
        request(baseUrl, op, cmd, params, TEXT, callback, null, false);
    }

    public static void loadBytesWithWaitDialog(String baseUrl, String op, String cmd, Map<String, String> params,
                                               Callback<byte[]> callback, Context context) {
        request(baseUrl, op, cmd, params, BYTES, callback, context, true);
    }

    /**
     * Sends file as the body of a POST (of type mediaType) to baseUrl with op, cmd and params in
     * the query; the JSON answer goes to callback, on the main thread.
     */
    public static void uploadFileAsync(String baseUrl, String op, String cmd, Map<String, String> params, File file,
                                       String mediaType, final Callback<JSONObject> callback, Context context) {
        contactServer(baseUrl);
        String url = HttpUtil.buildUrl(baseUrl, op, cmd, params);
        final Call[] call = new Call[1];
        call[0] = HttpUtil.post(url, context, RequestBody.create(MediaType.parse(mediaType), file), answerHandler("upload failed: ", call, null, JSON_OBJECT, callback));
    }

    /**
     * Undoes the HTML escaping a server applies to script text it sends back: &lt; &gt; &quot;
     * &#39; and, last, &amp;. null gives "".
     */
    public static String replaceBackSpecialSymbol(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
                .replace("&#39;", "'")
                .replace("&amp;", "&");
    }

    private static <T> void request(String baseUrl, String op, String cmd, Map<String, String> params,
                                    final Parser<T> parser, final Callback<T> callback, Context context,
                                    boolean withWaitDialog) {
        contactServer(baseUrl);
        String url = HttpUtil.buildUrl(baseUrl, op, cmd, params);
        final ProgressDialog dialog = withWaitDialog ? showWaitDialog(context) : null;
        final Call[] call = new Call[1];
        call[0] = HttpUtil.get(url, context, answerHandler("request failed: ", call, dialog, parser, callback));
        if (dialog != null) {
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    call[0].cancel();
                    if (callback instanceof CallbackWithCancel) {
                        ((CallbackWithCancel<T>) callback).loadCancel();
                    }
                }
            });
        }
    }

    /**
     * The okhttp callback for a call: a failure logs failMessage with the url; an answer is read with
     * parser (HTTP errors and unreadable answers are logged); the result goes to callback through deliver.
     */
    private static <T> com.squareup.okhttp.Callback answerHandler(final String failMessage, final Call[] call,
                                                                   final ProgressDialog dialog, final Parser<T> parser,
                                                                   final Callback<T> callback) {
        return new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                IFLogger.error(failMessage + request.urlString() + " " + e.getMessage());
                deliver(call, dialog, callback, null, false);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                T data = null;
                boolean success = false;
                if (response.isSuccessful()) {
                    try {
                        data = parser.parse(response);
                        success = true;
                    } catch (Exception e) {
                        IFLogger.error("unreadable answer from " + response.request().urlString() + ": " + e.getMessage());
                    }
                } else {
                    IFLogger.error("HTTP " + response.code() + " from " + response.request().urlString());
                }
                response.body().close();
                deliver(call, dialog, callback, data, success);
            }
        };
    }

    /**
     * On the main thread: closes the wait dialog and calls back, unless the request was cancelled
     * meanwhile (by the wait dialog or HttpUtil.cancelRequests).
     */
    private static <T> void deliver(final Call[] call, final ProgressDialog dialog, final Callback<T> callback,
                                    final T data, final boolean success) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (call[0] != null && call[0].isCanceled()) {
                    return;
                }
                if (dialog != null && dialog.isShowing()) {
                    try {
                        dialog.dismiss();
                    } catch (IllegalArgumentException e) {
                        // the window of a closed activity is gone
                    }
                }
                if (callback == null) {
                    return;
                }
                if (success) {
                    callback.load(data);
                } else {
                    callback.loadFail();
                }
            }
        });
    }

    /**
     * Only a running activity can show the dialog; for anything else the request goes without
     * one. Must be called on the main thread.
     */
    private static ProgressDialog showWaitDialog(Context context) {
        if (!IFContextHelper.isActivityRunning(context)) {
            return null;
        }
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(IFResourceUtil.getStringById(R.string.fr_loading, "..."));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /**
     * The first time a server is asked anything, its module versions are fetched too and handed to
     * ServerInfoManager. A server that answers without a "support" list (or with an error) is an
     * old one, which ServerModelParser maps to fixed old versions. When the server cannot be
     * reached, the fetch is tried again on the next request.
     */
    private static void contactServer(String baseUrl) {
        final String server = IFContextManager.getServerFromString(baseUrl);
        if (IFStringUtils.isEmpty(server)) {
            return;
        }
        synchronized (contactedServers) {
            if (!contactedServers.add(server)) {
                return;
            }
        }
        String url = HttpUtil.buildUrl(server, OP_SERVER_INFO, CMD_SERVER_INFO, null);
        HttpUtil.get(url, null, new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                forget(server);
                IFLogger.error("no server info from " + server + ": " + e.getMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                JSONObject info = null;
                if (response.isSuccessful()) {
                    try {
                        info = JSON_OBJECT.parse(response);
                    } catch (Exception e) {
                        IFLogger.error("unreadable server info from " + server);
                    }
                }
                response.body().close();
                // A server that answers but cannot say its versions is taken for an old one.
                final JSONArray support = info == null ? null : info.optJSONArray(KEY_SUPPORT);
                // Applied even when the activity that asked has cancelled its requests meanwhile:
                // the server is taken as contacted from now on.
                deliver(new Call[1], null, new Callback<JSONArray>() {
                    @Override
                    public void load(JSONArray data) {
                        ServerInfoManager.getInstance().setSupportedModule(ServerModelParser.parse(support));
                    }

                    @Override
                    public void loadFail() {
                    }
                }, support, true);
            }
        });
    }

    private static void forget(String server) {
        synchronized (contactedServers) {
            contactedServers.remove(server);
        }
    }
}
