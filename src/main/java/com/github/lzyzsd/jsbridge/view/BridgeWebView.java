package com.github.lzyzsd.jsbridge.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.github.lzyzsd.jsbridge.util.BridgeUtil;
import com.github.lzyzsd.jsbridge.viewhandler.BridgeHandler;
import com.github.lzyzsd.jsbridge.viewhandler.DefaultClientHandler;
import com.github.lzyzsd.jsbridge.viewhandler.DefaultHandler;
import com.github.lzyzsd.jsbridge.viewinterface.CallBackFunction;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * WebView carrying the JsBridge between a page and native handlers.
 * <p>
 * Page to native (the entry point): the page script {@code assets/WebViewJavascriptBridge.js},
 * injected on every onPageFinished, calls the object added with addJavascriptInterface under
 * {@link BridgeUtil#NATIVE_INTERFACE_NAME} ("WebViewJavascriptBridgeNative"), a
 * {@link NativeInterface}: {@code send(handlerName, data, callbackId)} for a call and
 * {@code response(responseId, responseData)} for the answer to a {@link #callHandler}. Both may
 * be called on any thread (the WebView uses its JavaBridge thread); they post to the main looper,
 * where a call runs the handler registered under its name, else the default handler (with the
 * name as jsName). A test delivers a page call the same way:
 * {@code ((BridgeWebView.NativeInterface) shadowOf(webView).getJavascriptInterface("WebViewJavascriptBridgeNative")).send("APPAlert", "\"hi\"", "cb_1")}
 * then {@code shadowOf(Looper.getMainLooper()).idle()}.
 * <p>
 * Native to page: each message (a call of callHandler, or an answer to callback id "cb_1") is
 * evaluated as {@code WebViewJavascriptBridge._handleMessageFromNative({...})}, with keys
 * handlerName/data/callbackId or responseId/responseData. Messages sent while a page is loading
 * wait until its onPageFinished has injected the script.
 * <p>
 * Links the page opens go to the {@link DefaultClientHandler} (the WebView does not load them
 * itself); main-frame load errors go to its onReceivedError.
 */
public class BridgeWebView extends WebView {

    private static final String TAG = "BridgeWebView";

    private final Map<String, BridgeHandler> messageHandlers = new ConcurrentHashMap<String, BridgeHandler>();
    private final Map<String, CallBackFunction> responseCallbacks = new ConcurrentHashMap<String, CallBackFunction>();
    private final AtomicLong uniqueId = new AtomicLong();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Main thread only: scripts waiting until the current page has the bridge.
    private final List<String> pendingScripts = new ArrayList<String>();
    private boolean pageReady = false;

    private volatile BridgeHandler defaultHandler = new DefaultHandler();
    private volatile DefaultClientHandler defaultClientHandler = new DefaultClientHandler();

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        addJavascriptInterface(new NativeInterface(), BridgeUtil.NATIVE_INTERFACE_NAME);
        setWebViewClient(new BridgeWebViewClient());
    }

    /**
     * Handler for page calls whose name has no registered handler.
     */
    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    /**
     * Handler for page calls made under this name; it receives the name as jsName.
     */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handlerName == null) {
            return;
        }
        if (handler == null) {
            messageHandlers.remove(handlerName);
        } else {
            messageHandlers.put(handlerName, handler);
        }
    }

    /**
     * Receives the links the page opens and the page load errors.
     */
    public void setdDefaultClientHandler(DefaultClientHandler handler) {
        defaultClientHandler = handler != null ? handler : new DefaultClientHandler();
    }

    /**
     * Calls the handler the page registered under name. The page's answer reaches callBack on the
     * main thread. May be called on any thread.
     */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        JSONObject message = new JSONObject();
        try {
            message.put(BridgeUtil.KEY_HANDLER_NAME, handlerName);
            message.put(BridgeUtil.KEY_DATA, data);
            if (callBack != null) {
                String callbackId = "native_cb_" + uniqueId.incrementAndGet();
                responseCallbacks.put(callbackId, callBack);
                message.put(BridgeUtil.KEY_CALLBACK_ID, callbackId);
            }
        } catch (JSONException e) {
            Log.e(TAG, "callHandler " + handlerName + ": " + e.getMessage());
            return;
        }
        sendToPage(message);
    }

    /**
     * Runs a page call on the main thread: registered handler by name, else the default handler.
     */
    private void dispatchPageCall(String handlerName, String data, final String callbackId) {
        CallBackFunction responder = new CallBackFunction() {
            @Override
            public void onCallBack(String responseData) {
                // The page sent no callback: nothing waits for an answer.
                if (callbackId == null || callbackId.length() == 0) {
                    return;
                }
                JSONObject message = new JSONObject();
                try {
                    message.put(BridgeUtil.KEY_RESPONSE_ID, callbackId);
                    message.put(BridgeUtil.KEY_RESPONSE_DATA, responseData);
                } catch (JSONException e) {
                    Log.e(TAG, "response " + callbackId + ": " + e.getMessage());
                    return;
                }
                sendToPage(message);
            }
        };
        BridgeHandler handler = handlerName != null ? messageHandlers.get(handlerName) : null;
        if (handler == null) {
            handler = defaultHandler;
        }
        if (handler != null) {
            handler.handler(handlerName, data, responder);
        }
    }

    private void dispatchPageResponse(String responseId, String responseData) {
        CallBackFunction callBack = responseId != null ? responseCallbacks.remove(responseId) : null;
        if (callBack != null) {
            callBack.onCallBack(responseData);
        }
    }

    private void sendToPage(JSONObject message) {
        final String script = BridgeUtil.messageToJs(message);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (pageReady) {
                    evaluateJavascript(script, null);
                } else {
                    pendingScripts.add(script);
                }
            }
        });
    }

    private void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Injects the page side of the bridge, then delivers the messages that waited for it.
     */
    private void onBridgePageFinished() {
        String bridgeJs = BridgeUtil.assetFile2Str(getContext(), BridgeUtil.BRIDGE_JS_ASSET);
        if (bridgeJs != null) {
            evaluateJavascript(bridgeJs, null);
        }
        pageReady = true;
        List<String> scripts = new ArrayList<String>(pendingScripts);
        pendingScripts.clear();
        for (String script : scripts) {
            evaluateJavascript(script, null);
        }
    }

    /**
     * The object the page script calls (window.WebViewJavascriptBridgeNative).
     */
    public class NativeInterface {

        /**
         * A page call: WebViewJavascriptBridge.callHandler(handlerName, data, callback). callbackId
         * is empty when the page passed no callback. Runs the handler on the main thread.
         */
        @JavascriptInterface
        public void send(final String handlerName, final String data, final String callbackId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchPageCall(handlerName, data, callbackId);
                }
            });
        }

        /**
         * The page's answer to a callHandler message (responseId = its callbackId). Delivered to
         * the CallBackFunction on the main thread.
         */
        @JavascriptInterface
        public void response(final String responseId, final String responseData) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchPageResponse(responseId, responseData);
                }
            });
        }
    }

    private class BridgeWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            defaultClientHandler.shouldOverrideUrlLoading(url);
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Server redirects and frame navigations are left to the WebView; links of the page go
            // to the client handler.
            if (request.isRedirect() || !request.isForMainFrame()) {
                return false;
            }
            defaultClientHandler.shouldOverrideUrlLoading(request.getUrl().toString());
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageReady = false;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            onBridgePageFinished();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            defaultClientHandler.onReceivedError();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Failed images or scripts of a page that loaded are not a page error. The older
            // overload above is not called from here, so one error reports once.
            if (request.isForMainFrame()) {
                defaultClientHandler.onReceivedError();
            }
        }
    }
}
