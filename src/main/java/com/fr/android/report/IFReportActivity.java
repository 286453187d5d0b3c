/*
 * Hosts one report controller per screen. initViewContentUI picks the controller class from
 * whether an entry node is set and whether the device counts as a pad. It passes the hyperlink
 * parameters read from the intent and, on phones, the cache value of any controller it replaces.
 * Hyperlinks raised by the report are routed by their address to a new report screen, the form
 * screen or the web page screen. Back first closes an open parameter panel, then warns about
 * unsubmitted fill-in data, and finish releases the controller's session.
 */
package com.fr.android.report;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fr.android.base.IFBaseViewActivity;
import com.fr.android.form.IFFormActivityWithPath;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUIMessager;
import com.fr.android.parameter.ui.action.IFActionEventBus;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFWebHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The report (.cpt) screen. With an entry ("node" extra) it shows IFReportContentUI4Pad or
 * IFReportContentUI4Phone for it; with a URL ("url", "title", and hyperlink "parameters" as a
 * query string) IFReportContentUI4PadWithPath or IFReportContentUI4PhoneWithPath. A pad (as
 * IFDeviceUtils decides) gets the pad views.
 */
public class IFReportActivity extends IFBaseViewActivity {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_NODE = "node";
    public static final String EXTRA_PARAMETERS = "parameters";

    private IFReportContentUI contentUI;

    /**
     * The intent that opens the report at url.
     */
    public static Intent intentForUrl(Context context, String url, String title) {
        // Carries only url and title, with no parameters extra, so
        // getParametersFromHyperlinkIntent gives an empty map for this intent.
        Intent intent = new Intent(context, IFReportActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        return intent;
    }

    @Override
    protected void initViewContentUI() {
        String url = getIntent().getStringExtra(EXTRA_URL);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        Map<String, String> parameters = getParametersFromHyperlinkIntent();
        IFBaseViewCacheValue cacheValue = null;
        // On a rebuild, the old controller's cache value is carried over and its session's bus
        // registration is removed. On the first build contentUI is null, so cacheValue stays null.
        if (contentUI != null) {
            cacheValue = contentUI.getBaseViewCacheValue();
            IFActionEventBus.getInstance().removeRegistry(contentUI.getSessionID());
        }
        if (node != null) {
            initActivityServerUrl();
            // An explicit title extra wins over the node's own text.
            if (IFStringUtils.isEmpty(title)) {
                title = node.getText();
            }
            if (IFDeviceUtils.isPad(this)) {
                contentUI = new IFReportContentUI4Pad(this, node, title, parameters);
            } else {
                // Only the phone controllers receive the carried-over cache value. The pad
                // controllers start without it.
                contentUI = new IFReportContentUI4Phone(this, node, title, parameters, cacheValue);
            }
        } else {
            // This branch is taken whenever node is null, even when url is null too.
            initActivityServerUrlWithPath(url);
            if (IFDeviceUtils.isPad(this)) {
                contentUI = new IFReportContentUI4PadWithPath(this, url, title, parameters);
            } else {
                contentUI = new IFReportContentUI4PhoneWithPath(this, url, title, parameters, cacheValue);
            }
        }
        setContentView(contentUI);
    }

    @Override
    protected void addDrilledToManager() {
        // Only reports opened by URL are added here. Entry-opened reports add nothing in this
        // override.
        if (node == null) {
            addDrilledToManager4Path();
        }
    }

    @Override
    protected Map<String, String> getParametersFromHyperlinkIntent() {
        Map<String, String> maps = new HashMap<String, String>();
        Intent intent = getIntent();
        if (intent != null) {
            String parameters = intent.getStringExtra(EXTRA_PARAMETERS);
            // A missing or empty extra gives an empty map, never null. Otherwise the query string
            // is parsed into maps by IFWebHelper.
            if (IFStringUtils.isNotEmpty(parameters)) {
                IFWebHelper.putParaStringIntMaps(parameters, maps);
            }
        }
        return maps;
    }

    @Override
    protected String getSessionID() {
        // Null until the first initViewContentUI builds a controller.
        return contentUI == null ? null : contentUI.getSessionID();
    }

    @Override
    protected String getTestViewName() {
        return node != null ? node.getText() : getIntent().getStringExtra(EXTRA_URL);
    }

    public IFReportContentUI getContentUI() {
        return contentUI;
    }

    @Override
    protected boolean isEditParameterUI() {
        return contentUI != null && contentUI.isNowPrameterOrPageUI();
    }

    /**
     * A hyperlink to another report opens it in a new report screen, one to a form in the form
     * screen for its address (IFFormActivityWithPath); any other address in the web page screen.
     */
    @Override
    public void doHyperLinkDynamic(String tempUrl) {
        if (IFStringUtils.isEmpty(tempUrl)) {
            return;
        }
        Intent intent;
        // The checks run in order, so an address holding both ".cpt" and ".frm" opens as a report.
        // The current title is passed on to the report or form screen.
        if (tempUrl.contains("reportlet=") || tempUrl.contains(".cpt")) {
            intent = intentForUrl(this, tempUrl, getIntent().getStringExtra(EXTRA_TITLE));
        } else if (tempUrl.contains(".frm")) {
            intent = new Intent(this, IFFormActivityWithPath.class);
            intent.putExtra(EXTRA_URL, tempUrl);
            intent.putExtra(EXTRA_TITLE, getIntent().getStringExtra(EXTRA_TITLE));
        } else {
            // Any other address goes to the web page screen flagged as a normal link, with no
            // title.
            intent = new Intent(this, IFWebViewActivity.class);
            intent.putExtra("url", tempUrl);
            intent.putExtra("normalLink", true);
        }
        startActivity(intent);
    }

    /**
     * Results of screens the report started (the picture chooser of an upload cell) go to the
     * report.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass is called first. The controller then gets every result, whatever the
        // requestCode.
        super.onActivityResult(requestCode, resultCode, data);
        if (contentUI != null) {
            contentUI.doBackContentFromEdit(requestCode, resultCode, data);
        }
    }

    /**
     * Back from a fill-in report with values not submitted asks first
     * (fr_data_not_committed_leave).
     */
    @Override
    public void onBackPressed() {
        // While the panel is showing over an existing page and no fragment is stacked, back acts
        // like cancelling the panel and the screen stays. With fragments stacked, control falls
        // through to the checks below.
        if (contentUI != null && contentUI.isNowPrameterOrPageUI() && contentUI.getReportUI() != null
                && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            contentUI.doWhenParameterUICancel();
            return;
        }
        // Only the confirm click of the dialog dismisses it and finishes the screen. The return
        // keeps the default back from running meanwhile.
        if (contentUI != null && contentUI.getReportUI() != null && contentUI.getReportUI().needSubmit()) {
            IFUIMessager.exitDialog(this, IFResourceUtil.getStringById(R.string.fr_data_not_committed_leave), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IFUIMessager.dismiss();
                    finish();
                }
            });
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // The back dialog and a plain back both end here, so the controller's session is released
        // on every finish of this screen.
        if (contentUI != null) {
            contentUI.release();
        }
        super.finish();
    }
}
