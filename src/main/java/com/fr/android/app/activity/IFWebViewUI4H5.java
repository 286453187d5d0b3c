package com.fr.android.app.activity;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A report's HTML5 page: as IFWebViewUI, and the page's own title replaces an empty one.
 */
public class IFWebViewUI4H5 extends IFWebViewUI {

    public IFWebViewUI4H5(Activity activity, String title, String url) {
        super(activity, title, url);
    }

    @Override
    protected void initWebView() {
        super.initWebView();
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                if (titleView.getText().length() == 0 && pageTitle != null) {
                    titleView.setText(pageTitle);
                }
            }
        });
    }
}
