package com.github.lzyzsd.jsbridge.viewinterface;

/**
 * Answer channel of one bridge call. For a call from the page it sends the answer back to the
 * page's callback; for BridgeWebView.callHandler it receives the page's answer on the main thread.
 */
public interface CallBackFunction {

    void onCallBack(String data);
}
