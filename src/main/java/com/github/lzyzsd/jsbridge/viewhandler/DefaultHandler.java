package com.github.lzyzsd.jsbridge.viewhandler;

import android.util.Log;

import com.github.lzyzsd.jsbridge.viewinterface.CallBackFunction;

/**
 * Fallback for page calls whose name has no registered handler: it logs the call and answers the
 * page with an empty string, so a page callback waiting on it is still released.
 */
public class DefaultHandler implements BridgeHandler {

    private static final String TAG = "DefaultHandler";

    @Override
    public void handler(String jsName, String data, CallBackFunction function) {
        Log.i(TAG, "unhandled bridge call " + jsName + ": " + data);
        if (function != null) {
            function.onCallBack("");
        }
    }
}
