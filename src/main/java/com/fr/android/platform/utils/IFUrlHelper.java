package com.fr.android.platform.utils;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.ifbase.IFStringUtils;

/**
 * Links found in reports and dashboards.
 */
public class IFUrlHelper {

    private IFUrlHelper() {
    }

    /**
     * An absolute link as it is; "www.x.com" gets "http://"; a path ("/a/b" or "a/b") is taken on
     * the current server's host.
     */
    public static String getFullUrl(String url) {
        if (IFStringUtils.isEmpty(url)) {
            return "";
        }
        if (url.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*")) {
            return url;
        }
        if (url.startsWith("www.")) {
            return "http://" + url;
        }
        String server = IFBaseFSConfig.getCurrentUrl();
        int scheme = server.indexOf("://");
        if (scheme < 0) {
            return "http://" + url;
        }
        int pathStart = server.indexOf('/', scheme + 3);
        String host = pathStart < 0 ? server : server.substring(0, pathStart);
        return host + (url.startsWith("/") ? url : "/" + url);
    }
}
