package com.quarotro.oa.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Plain web view (used where the X5 engine was planned): JavaScript and DOM storage on, and links
 * open inside the view instead of an outside browser.
 */
public class X5ObserWebView extends WebView {

    public X5ObserWebView(Context context) {
        super(context);
        init();
    }

    public X5ObserWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public X5ObserWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // The default client keeps navigation in this view.
        setWebViewClient(new WebViewClient());
    }
}
