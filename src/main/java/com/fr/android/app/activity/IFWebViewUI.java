/*
 * Builds a white vertical screen with a title bar (a back label and a one-line title) above a web
 * view that fills the rest of the height. The constructor builds the title bar before calling
 * initWebView, so a subclass overriding initWebView already finds activity, url and titleView set.
 * A tap on the back label goes through goBack, which steps back in the page's history and closes
 * the activity only when there is no history left.
 */
package com.fr.android.app.activity;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.base.IFBaseWebView;
import com.fr.android.report.R;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;

/**
 * A web page of the viewer (a hyperlink's target): a title bar with a back button over the page.
 * Back goes back in the page's history first, then closes the screen. Links open in the same view.
 * The owner loads the address into getWebView().
 */
public class IFWebViewUI extends LinearLayout {

    /**
     * Serves both as the context for every child view and as the screen that goBack finishes.
     */
    protected final Activity activity;
    /**
     * Kept only so getUrl can return it; nothing in this class loads it.
     */
    protected final String url;
    protected TextView titleView;
    protected IFBaseWebView webView;

    public IFWebViewUI(Activity activity, String title, String url) {
        super(activity);
        this.activity = activity;
        this.url = url;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        initTitleBar(title);
        initWebView();
    }

    private void initTitleBar(String title) {
        // The bar height and the back label's side padding come from these two values, so the
        // label and title share one row height.
        int height = IFHelper.dip2px(activity, 48);
        int padding = IFHelper.dip2px(activity, 10);
        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView back = new TextView(activity);
        back.setText(IFResourceUtil.getStringById(R.string.fr_back));
        back.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
        back.setTextSize(15);
        back.setGravity(Gravity.CENTER);
        back.setPadding(padding, 0, padding, 0);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        bar.addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, height));
        titleView = new TextView(activity);
        // A null title shows as empty; IFWebViewUI4H5 later fills an empty title with the page's
        // own title.
        titleView.setText(title == null ? "" : title);
        titleView.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        titleView.setTextSize(17);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Width 0 with weight 1 gives the title whatever width the back label leaves, and the END
        // ellipsis shortens long titles instead of wrapping them.
        bar.addView(titleView, new LayoutParams(0, height, 1));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, height));
    }

    protected void initWebView() {
        webView = new IFBaseWebView(activity);
        // Loading the link here and returning true keeps every followed link inside this view
        // instead of leaving it to the system.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                view.loadUrl(link);
                return true;
            }
        });
        // Height 0 with weight 1 makes the page take all height under the fixed-height bar.
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    /**
     * Protected so subclasses can change what back does; the null check also covers a subclass
     * whose initWebView leaves webView unset.
     */
    protected void goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            activity.finish();
        }
    }

    public IFBaseWebView getWebView() {
        return webView;
    }

    public String getTitle() {
        return String.valueOf(titleView.getText());
    }

    public String getUrl() {
        return url;
    }
}
