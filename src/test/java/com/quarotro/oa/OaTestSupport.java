package com.quarotro.oa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.fr.android.platform.data.IFLocalHistory;
import com.github.lzyzsd.jsbridge.view.BridgeWebView;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.quarotro.oa.common.Utility;
import com.quarotro.oa.utils.Constants;
import com.quarotro.oa.utils.HttpClient;
import com.quarotro.oa.utils.HttpRequest;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import stubserver.StubServer;

/** Starts the stand-in server for a test and drives the main looper while the app's background calls run. */
public final class OaTestSupport {

    private OaTestSupport() {
    }

    /** Starts the stand-in on a free loopback port and points the app's addresses at it, as appconfig.properties does. */
    public static StubServer startServer() {
        StubServer server = StubServer.start(0);
        Properties props = new Properties();
        props.setProperty("server_url", server.baseUrl());
        props.setProperty("report_server_url", "http://localhost:" + server.port() + "/ReportServer");
        Constants.init(props);
        // the entries an earlier test opened (static) belong to its server
        IFLocalHistory.setRootData(null);
        return server;
    }

    /** Runs the main looper (and its clock) until the condition holds, or fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Waits until the activity starts another one and returns that intent. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Logs in through the stand-in as NewLoginActivity does (USER_LOGING, then USER_INFO?sid=) and
     * stores what it stores (sid, userCode, res_userinfo, IsignatureFlag); returns the sid.
     */
    public static String login(Context context, String userCode, String password) throws Exception {
        String sid = new JSONObject(HttpClient.requestByHttpPost(Constants.USER_LOGING, userCode, password))
                .getString("ResponseObject");
        Utility.addSharedPreferences(context, "sid", sid);
        Utility.addSharedPreferences(context, "userCode", userCode);
        String[] info = new String[1];
        new HttpRequest(context, "").postRequest(Constants.USER_INFO + "?sid=" + sid, "", false, r -> info[0] = r);
        waitFor(() -> info[0] != null);
        Utility.addSharedPreferences(context, "res_userinfo", info[0]);
        Utility.addSharedPreferences(context, "IsignatureFlag",
                new JSONObject(info[0]).getJSONObject("BaseUser").getString("IsignatureFlag"));
        return sid;
    }

    /**
     * Loads the page a bridge view was pointed at from the stand-in (no script runs under
     * Robolectric) and tells the bridge the page finished loading; returns the page's HTML.
     */
    public static String openPage(WebView webView) throws Exception {
        String url = shadowOf(webView).getLastLoadedUrl();
        String html;
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        return html;
    }

    /** The JS value written after marker in a page, e.g. pageValue(html, "var D=") or "call('pushViewController',". */
    public static JsonElement pageValue(String html, String marker) {
        int at = html.indexOf(marker);
        if (at < 0) {
            throw new AssertionError("not in the page: " + marker);
        }
        return JsonParser.parseReader(new JsonReader(new StringReader(html.substring(at + marker.length()))));
    }

    /** Delivers a page's bridge call as its script does, then runs the main looper. */
    public static void pageCall(WebView webView, String handlerName, String data) {
        ((BridgeWebView.NativeInterface) shadowOf(webView).getJavascriptInterface("WebViewJavascriptBridgeNative"))
                .send(handlerName, data, "cb_page");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last message the bridge sent to a page ({handlerName, data, callbackId} or {responseId, responseData}). */
    public static JSONObject lastPageMessage(WebView webView) throws Exception {
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        return new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
    }

    /** The texts a user sees in a view tree, one per line. */
    public static String screenText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
