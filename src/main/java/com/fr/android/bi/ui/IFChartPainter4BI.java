package com.fr.android.bi.ui;

import android.content.Context;
import android.widget.FrameLayout;

import com.fr.android.bi.script.IFJSJavaScriptInterface4BI;
import com.fr.android.bi.utils.IFBIDrillInterface;
import com.fr.android.bi.utils.IFBIRelateInterface;
import com.fr.android.bi.widget.BIBaseWidget;

import org.json.JSONObject;

import java.util.Collections;

/**
 * Draws a BI chart: a web view with the chart page, talking to it through
 * IFJSJavaScriptInterface4BI (object "FR" in the page). The page asks for its data with
 * FR.loadOptions(), and reports clicks (FR.doHyper) that become linkage or drilling.
 */
public class IFChartPainter4BI extends FrameLayout {

    public static final String CHART_PAGE = "file:///android_asset/fr_bi_chart.html";
    public static final String JS_OBJECT = "FR";

    private IFChartWebView4BI webView;
    private IFJSJavaScriptInterface4BI jsInterface;

    public IFChartPainter4BI(Context context) {
        super(context);
    }

    /**
     * Builds the web view for the widget and loads the chart page; it draws once data comes.
     */
    public void init(BIBaseWidget widget) {
        webView = new IFChartWebView4BI(getContext());
        jsInterface = new IFJSJavaScriptInterface4BI(widget.getWidgetOptions(), null, webView);
        webView.addJavascriptInterface(jsInterface, JS_OBJECT);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // loadUrl(String) of the web view runs scripts; the page is opened as an address
        webView.loadUrl(CHART_PAGE, Collections.<String, String>emptyMap());
    }

    /**
     * Hands the page the widget's new data and options; it draws them again.
     */
    public void refreshData(JSONObject data, JSONObject options) {
        if (jsInterface != null) {
            jsInterface.changeData(data, options);
        }
    }

    public void setRelateInterface(IFBIRelateInterface relateInterface) {
        if (jsInterface != null) {
            jsInterface.setRelateInterface(relateInterface);
        }
    }

    public void setDrillInterface(IFBIDrillInterface drillInterface) {
        if (jsInterface != null) {
            jsInterface.setDrillInterface(drillInterface);
        }
    }

    public void setWebViewBackgroundColor(int color) {
        if (webView != null) {
            webView.setBackgroundColor(color);
        }
    }

    public void resize() {
        if (jsInterface != null) {
            jsInterface.resize();
        }
    }

    public void destroyWebView() {
        if (webView != null) {
            removeView(webView);
            webView.removeJavascriptInterface(JS_OBJECT);
            webView.destroy();
            webView = null;
        }
    }
}
