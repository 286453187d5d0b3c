package com.fr.android.chart;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The web views that draw the charts of each session; destroyed when the session ends.
 */
public class IFChartWebViewManager {

    private static final Map<String, List<WebView>> webViews = new HashMap<String, List<WebView>>();

    private IFChartWebViewManager() {
    }

    public static synchronized void releaseSession(String sessionID) {
        List<WebView> list = sessionID == null ? null : webViews.remove(sessionID);
        if (list != null) {
            for (WebView webView : list) {
                webView.destroy();
            }
        }
    }
}
