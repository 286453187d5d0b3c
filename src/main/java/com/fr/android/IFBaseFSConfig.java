package com.fr.android;

import com.fr.android.ifbase.IFStringUtils;

/**
 * The report server the viewer talks to. The base server is the one the user signed in to; the
 * current one is where the screen shown now came from (a hyperlink may lead to another server).
 */
public class IFBaseFSConfig {

    private static String baseServerURL = "";
    private static String currentUrl = "";

    private IFBaseFSConfig() {
    }

    public static String getBaseServerURL() {
        return baseServerURL;
    }

    /**
     * Set when the user signs in to a server; null counts as "".
     */
    public static void setBaseServerURL(String url) {
        baseServerURL = url == null ? "" : url;
    }

    /**
     * The current server, or the base server while none is set.
     */
    public static String getCurrentUrl() {
        return IFStringUtils.isEmpty(currentUrl) ? baseServerURL : currentUrl;
    }

    public static void setCurrentUrl(String url) {
        currentUrl = url == null ? "" : url;
    }
}
