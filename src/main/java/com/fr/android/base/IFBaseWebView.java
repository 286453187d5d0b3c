/*
 * Configures a WebView once, when it is constructed: scripts and DOM storage on, wide viewport
 * with overview mode so pages open fitted to the view's width, and pinch zoom.
 */
package com.fr.android.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The viewer's WebView: scripts, DOM storage and zoom on, pages fit the width.
 */
public class IFBaseWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public IFBaseWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Built-in zoom stays on for pinch gestures while the on-screen zoom buttons are hidden.
        settings.setDisplayZoomControls(false);
    }
}
