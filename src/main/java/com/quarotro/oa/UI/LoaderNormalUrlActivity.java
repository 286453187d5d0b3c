/*
 * Opens one report address passed in the intent extras "url" and "title". onCreate builds the
 * title bar and the WebView first, finishes with a toast when the address is empty, and otherwise
 * asks viewerFor whether a viewer screen from the com.fr.android library should show it. If one
 * should, openInViewer builds the "node" entry that the viewer reads, starts it and finishes this
 * activity. If none should, the address loads in the WebView here, back steps through its history,
 * and onDestroy detaches and destroys it.
 */
package com.quarotro.oa.UI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.bi.form.IFFormActivity4BI;
import com.fr.android.form.IFFormActivity;
import com.fr.android.platform.data.IFLocalHistory;
import com.fr.android.platform.data.bean.IFEntryNode;
import com.fr.android.report.IFReportActivity;
import com.quarotro.oa.R;
import com.quarotro.oa.common.MyAppLication;
import com.quarotro.oa.utils.Constants;

/**
 * 打开报表: 页面通过 APPPushReportView 传入 "url" 与 "title". A .cpt reportlet opens in the
 * report viewer (IFReportActivity); any other address loads in the web page here. viewerFor is the
 * one place that picks the viewer (forms and BI dashboards get theirs there).
 */
public class LoaderNormalUrlActivity extends Activity {

    private Context context;
    private String url;
    private String title;
    private TextView titleText;
    private ProgressBar progressBar;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loader_normal_url);
        context = this;
        MyAppLication.getInstance().addActivity((Activity) context, "LoaderNormalUrlActivity");

        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        // initView runs before the empty check, so the views exist even when the activity finishes
        // at once.
        initView();

        // This catches a missing extra (null) as well as an empty string.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(context, "报表地址为空！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Class<? extends Activity> viewer = viewerFor(url);
        if (viewer != null) {
            openInViewer(viewer);
            return;
        }
        // Only addresses that no viewer claims reach this load.
        webView.loadUrl(url);
    }

    /**
     * The viewer screen for url, or null to show it as a web page here. A reportlet
     * (...ReportServer?reportlet=x.cpt) goes to the report viewer, a form (...?formlet=x.frm) to
     * the form viewer.
     */
    static Class<? extends Activity> viewerFor(String url) {
        // Matching ignores case and looks for substrings anywhere in the address, and the checks
        // run in order with the first match winning: ...?reportlet=a.cpt&op=write gives
        // IFReportActivity, ...?formlet=b.frm gives IFFormActivity, ...?op=fr_bi&id=7 gives
        // IFFormActivity4BI, and a plain page gives null.
        String lower = url.toLowerCase();
        // Both parts must be present; "reportlet=" without .cpt, or .cpt alone, falls through to
        // the later checks.
        if (lower.contains("reportlet=") && lower.contains(".cpt")) {
            return IFReportActivity.class;
        }
        // Any ".frm" counts, even outside the query. It is tested before the BI check, so an
        // address that has both opens the form viewer.
        if (lower.contains(".frm")) {
            return IFFormActivity.class;
        }
        if (lower.contains("op=fr_bi")) {
            return IFFormActivity4BI.class;
        }
        return null;
    }

    private void openInViewer(Class<? extends Activity> viewer) {
        // Sets the library's base server only when none is set yet and Constants.REPORT_SERVER is
        // non-empty, so a value set earlier is kept.
        if (TextUtils.isEmpty(IFBaseFSConfig.getBaseServerURL()) && !TextUtils.isEmpty(Constants.REPORT_SERVER)) {
            IFBaseFSConfig.setBaseServerURL(Constants.REPORT_SERVER);
        }
        Intent intent = new Intent(context, viewer);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        // 各查看页都从 "node" 读取入口: id 取链接中的 reportlet / formlet (决策报表 BI: id 参数, bilink 为其地址),
        // 填报 (op=write) 的报表以填报方式打开; 入口不在入口历史 (IFLocalHistory) 中时加入, 收藏与缓存都按它
        android.net.Uri uri = android.net.Uri.parse(url);
        // The id is read from reportlet for reports, from formlet for forms and from id for BI;
        // for ...?reportlet=sales.cpt it is "sales.cpt". The lookup here matches parameter names
        // exactly, unlike the lower-cased matching in viewerFor.
        String id = uri.getQueryParameter(viewer == IFReportActivity.class ? "reportlet" : viewer == IFFormActivity.class ? "formlet" : "id");
        // An entry already in the history is reused, so opening the same report again adds no
        // second node.
        IFEntryNode entry = IFLocalHistory.findNodeWithID(id);
        if (entry == null) {
            try {
                org.json.JSONObject node = new org.json.JSONObject();
                node.put("id", id);
                node.put("text", title == null ? "" : title);
                // BI entries keep the address under "bilink", all others under "url".
                node.put(viewer == IFFormActivity4BI.class ? "bilink" : "url", url);
                // Only op=write exactly gives write mode; any other value, or no op at all, gives
                // view.
                node.put("showType", "write".equals(uri.getQueryParameter("op")) ? "write" : "view");
                entry = new IFEntryNode(node);
                IFLocalHistory.getRootData().add(entry);
            } catch (org.json.JSONException e) {
                // After this toast the code still continues, so the viewer is started with a null
                // node.
                Toast.makeText(context, "报表地址错误！", Toast.LENGTH_SHORT).show();
            }
        }
        intent.putExtra("node", entry);
        startActivity(intent);
        // Finishing here means back from the viewer skips this screen, which loaded nothing.
        finish();
    }

    private void initView() {
        titleText = (TextView) findViewById(R.id.textView_center);
        titleText.setText(title == null ? "" : title);
        ImageView btn_left = (ImageView) findViewById(R.id.btn_left);
        btn_left.setVisibility(View.VISIBLE);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.loader_progress);
        webView = (WebView) findViewById(R.id.loader_web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        // 报表内的链接仍在本页打开
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads in this same WebView and true is returned, so links stay here
                // and goBack can step back through them.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides; below 100 it shows the current value again, so a new
                // navigation brings it back.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // 没有传入标题时用网页自己的标题
                if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(pageTitle)) {
                    titleText.setText(pageTitle);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the web history first and falls through to the default close only when there
        // is no history left; webView is null once onDestroy has run.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The WebView is removed from its parent before destroy, and the field is then set to
            // null so onKeyDown sees that it is gone.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
