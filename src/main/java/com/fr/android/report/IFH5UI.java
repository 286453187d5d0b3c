/*
 * Shows a report as a web page inside a white frame. The constructor builds one address from the
 * given url, or from the entry node's address when url is empty, and loads it into a web view that
 * fills the frame. buildUrl turns a relative node address into a reportlet query on the base
 * server URL, and append adds "op=h5" when hasH5 is set, then each caller parameter. Links clicked
 * inside the page load in the same view.
 */
package com.fr.android.report;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.base.IFBaseWebView;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.platform.data.bean.IFEntryNode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * A report shown as the server's HTML5 page instead of native cells: the report's URL (or the
 * entry's, on the report server) with its parameters, and "op=h5" when the server has an HTML5
 * view of it.
 */
public class IFH5UI extends FrameLayout {

    private final IFBaseWebView webView;
    private final String pageUrl;

    public IFH5UI(Context context, IFEntryNode node, String title, String url, Map<String, String> parameters, boolean hasH5) {
        super(context);
        setBackgroundColor(Color.WHITE);
        webView = new IFBaseWebView(context);
        // Each clicked link is loaded here by hand and true is returned, so the web view does not
        // handle the same link a second time.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                view.loadUrl(link);
                return true;
            }
        });
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pageUrl = buildUrl(node, url, parameters, hasH5);
        webView.loadUrl(pageUrl);
    }

    private static String buildUrl(IFEntryNode node, String url, Map<String, String> parameters, boolean hasH5) {
        String base = url;
        // The node address is used only when url is empty. An address not starting with "http",
        // such as "a/b.cpt", becomes the base server URL + "?reportlet=a%2Fb.cpt".
        if (IFStringUtils.isEmpty(base) && node != null) {
            base = node.getUrl();
            if (IFStringUtils.isNotEmpty(base) && !base.startsWith("http")) {
                base = IFBaseFSConfig.getBaseServerURL() + "?reportlet=" + encode(base);
            }
        }
        StringBuilder result = new StringBuilder(base == null ? "" : base);
        // op=h5 is appended before any caller parameter, so it always comes first among the added
        // pairs.
        if (hasH5) {
            append(result, "op", "h5");
        }
        if (parameters != null) {
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                append(result, entry.getKey(), entry.getValue());
            }
        }
        return result.toString();
    }

    private static void append(StringBuilder url, String name, String value) {
        // The separator depends on whether the text already holds a "?". So "x?reportlet=y" gets
        // "&op=h5", and a bare "x" gets "?op=h5".
        url.append(url.indexOf("?") >= 0 ? '&' : '?').append(encode(name)).append('=').append(encode(value));
    }

    private static String encode(String s) {
        try {
            // A null name or value is encoded as an empty string, so a null parameter value gives
            // "name=" rather than "name=null".
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    public IFBaseWebView getWebView() {
        return webView;
    }
}
