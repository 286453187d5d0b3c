package com.github.lzyzsd.jsbridge.viewhandler;

/**
 * Receives the navigation events of a BridgeWebView (set with setdDefaultClientHandler).
 * The bridge never loads an intercepted link itself: the link goes to shouldOverrideUrlLoading,
 * and a subclass decides what to do with it (load it, dial, close the page...). The base
 * methods do nothing, so subclasses may always call super.
 */
public class DefaultClientHandler {

    /**
     * A link the page tried to open (main frame, not a server redirect).
     */
    public void shouldOverrideUrlLoading(String url) {
    }

    /**
     * The main page failed to load.
     */
    public void onReceivedError() {
    }
}
