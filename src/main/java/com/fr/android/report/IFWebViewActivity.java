/*
 * Activity that shows a URL from the launching intent in a web view UI. It loads the URL either
 * with GET or as a POST carrying UTF-8 encoded parameters. onCreate reads the intent flags,
 * registers the activity as drilled when a node is passed, and forces landscape on pads.
 * initContentUI then picks the UI and its title, and initSetting4WebView starts the load; finish
 * unregisters the activity again.
 */
package com.fr.android.report;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.fr.android.app.activity.IFWebViewUI;
import com.fr.android.app.activity.IFWebViewUI4H5;
import com.fr.android.base.IFBaseWebView;
import com.fr.android.core.base.BaseActivity;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.platform.data.bean.IFEntryNode;
import com.fr.android.platform.utils.IFContextManager;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFResourceUtil;

/**
 * 点击服务器返回的超链url可以在webView中显示
 */
public class IFWebViewActivity extends BaseActivity {

    /**
     * Intent extra keys: a boolean that chooses POST, and the parameter string sent as the POST
     * body.
     */
    public static final String WEB_POST = "web_post";
    public static final String WEB_POST_PARAMETER = "web_post_parameter";
    public IFWebViewUI webViewUI;
    private IFEntryNode node;
    private String url;
    private boolean isNormalUrlLink = false; // 是否是普通url超链跳转
    private boolean isPost = false;
    private String parameters = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 是否是通过post跳转的页面
        isPost = getIntent().getBooleanExtra(WEB_POST, false);
        // post提交的参数
        parameters = getIntent().getStringExtra(WEB_POST_PARAMETER);
        // The node must be read before initContentUI, which uses its text as a title.
        node = getIntent().getParcelableExtra("node");
        if (node != null) {
            IFContextManager.addDrilledActivity(this);
        }
        // 设置页面方向
        if (IFDeviceUtils.isPad()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        initContentUI();
    }

    /**
     * Chooses the UI in this order: the H5 UI when is_url_h5 is set, then for normal links the
     * title extra, or the node text when that extra is empty. Otherwise it uses the node text, or
     * the homepage title when there is no node but the url is non-empty.
     */
    private void initContentUI() {
        Intent it = getIntent();
        url = it.getStringExtra("url");
        // 判断是否需要从H5入口跳转
        boolean isUrlH5 = it.getBooleanExtra("is_url_h5", false);
        if (isUrlH5) {
            webViewUI = new IFWebViewUI4H5(this, it.getStringExtra("title"), url);
        } else {
            // 是否是普通url超链跳转
            isNormalUrlLink = it.getBooleanExtra("normalLink", false);
            if (isNormalUrlLink) {
                String customTitle = it.getStringExtra("title");
                if (IFStringUtils.isEmpty(customTitle) && node != null) {
                    customTitle = node.getText();
                }
                // 超链url跳转, 要初始化标题
                webViewUI = new IFWebViewUI(this, customTitle, url);
            } else {
                if (node != null) {
                    webViewUI = new IFWebViewUI(this, node.getText(), url);
                } else if (IFStringUtils.isNotEmpty(url)) { //标题设置为“首页”
                    webViewUI = new IFWebViewUI(this, IFResourceUtil.getStringById(R.string.fr_homepage), url);
                }
            }
        }
        // Must follow UI creation, since the load goes through webViewUI's web view.
        initSetting4WebView(it);
        setContentView(webViewUI);
    }

    private void initSetting4WebView(Intent it) {
        IFBaseWebView webView = webViewUI.getWebView();
        if (webView != null) {
            // Reads url from the intent again rather than from the field; both come from the same
            // extra.
            String url = it.getStringExtra("url");
            if (isPost) {
                // The parameters string is sent as its UTF-8 bytes.
                webView.postUrl(url, IFStringUtils.getBytes(parameters, "utf-8"));
            } else {
                webView.loadUrl(url);
            }
        }
    }


    /**
     * Passing 0, 0 removes the enter transition for every launch except normal links.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 非普通超链跳转时取消切换动画
        if (!isNormalUrlLink) {
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Unregisters the activity from the drilled list after finishing, even if onCreate never
     * registered it.
     */
    @Override
    public void finish() {
        super.finish();
        IFContextManager.removeDrilledActivity(this);
    }
}
