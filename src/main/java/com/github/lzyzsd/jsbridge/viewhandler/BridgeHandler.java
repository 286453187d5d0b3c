package com.github.lzyzsd.jsbridge.viewhandler;

import com.github.lzyzsd.jsbridge.viewinterface.CallBackFunction;

/**
 * Native handler of a page call. Runs on the main thread.
 */
public interface BridgeHandler {

    /**
     * @param jsName   the handler name the page called
     * @param data     the data the page sent (a string; JSON when the page sent an object)
     * @param function answers the page's callback; calling it is optional
     */
    void handler(String jsName, String data, CallBackFunction function);
}
