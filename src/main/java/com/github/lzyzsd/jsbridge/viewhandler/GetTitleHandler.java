package com.github.lzyzsd.jsbridge.viewhandler;

/**
 * Page events forwarded by BridgeWebChromeClient. The base methods do nothing, so subclasses
 * may always call super.
 */
public class GetTitleHandler {

    /**
     * The page's document title was received.
     */
    public void handlerTitle(String title) {
    }

    /**
     * The page reported 100% loading progress.
     */
    public void htmlLoadEnd() {
    }
}
