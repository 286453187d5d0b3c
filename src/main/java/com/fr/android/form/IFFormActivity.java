/*
 * Hosts a form entry. It builds a pad or phone content UI from the intent's title and hyperlink
 * parameters plus the entry id, and forwards refreshes, editor results, back presses and finishing
 * to that content UI. Dynamic hyperlinks are routed by their text: report links open in the report
 * viewer, web addresses open in the web view, and anything else reloads this form with those
 * parameters.
 */
package com.fr.android.form;

import android.content.Intent;

import com.fr.android.base.IFBaseViewActivity;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.parameter.ui.action.IFActionEventBus;
import com.fr.android.report.IFBaseViewCacheValue;
import com.fr.android.report.IFReportActivity;
import com.fr.android.report.IFWebViewActivity;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFWebHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The form (.frm) screen for an entry ("node" extra, with "title" and hyperlink "parameters"):
 * IFFormContentUI4Pad on a pad, IFFormContentUI4Phone on a phone (rebuilt with its cache when
 * the phone turns). Pulling a form refreshes it; a dynamic hyperlink with parameters reloads this
 * form with them, one to a report or web address opens that.
 */
public class IFFormActivity extends IFBaseViewActivity {

    /**
     * Null until initViewContentUI first runs; every delegating method below checks for that.
     */
    protected IFFormContentUI formContentUI;

    @Override
    protected void initViewContentUI() {
        initActivityServerUrl();
        String title = getIntent().getStringExtra("title");
        // A missing title falls back to the entry node's text.
        if (IFStringUtils.isEmpty(title) && node != null) {
            title = node.getText();
        }
        Map<String, String> parameters = getParametersFromHyperlinkIntent();
        // The entry id overrides any "id" that came from the hyperlink parameters.
        if (node != null) {
            // the entry request (fs_main/entry_report) names the entry by its id
            parameters.put("id", node.getId());
        }
        if (IFDeviceUtils.isPad()) {
            formContentUI = new IFFormContentUI4Pad(this, node, title, parameters);
        } else {
            // On a phone, when a content UI already exists, its cache value and last widget names
            // are handed to the new one. The old session's registry is removed from the event bus,
            // so the old UI no longer receives action events.
            IFBaseViewCacheValue cacheValue = null;
            List<String> lastWidgets = null;
            if (formContentUI != null) {
                cacheValue = formContentUI.getBaseViewCacheValue();
                lastWidgets = formContentUI.getLastWidgets();
                IFActionEventBus.getInstance().removeRegistry(formContentUI.getSessionID());
            }
            formContentUI = new IFFormContentUI4Phone(this, node, title, parameters, cacheValue, lastWidgets);
        }
        setContentView(formContentUI);
    }

    @Override
    protected Map<String, String> getParametersFromHyperlinkIntent() {
        Map<String, String> maps = new HashMap<String, String>();
        Intent intent = getIntent();
        if (intent != null) {
            String parameters = intent.getStringExtra("parameters");
            if (IFStringUtils.isNotEmpty(parameters)) {
                IFWebHelper.putParaStringIntMaps(parameters, maps);
            }
        }
        return maps;
    }

    @Override
    protected String getSessionID() {
        // No session exists before the content UI has been built.
        return formContentUI == null ? null : formContentUI.getSessionID();
    }

    @Override
    protected String getTestViewName() {
        // Names the screen by the node's text, or by the "url" extra when no node was given.
        return node != null ? node.getText() : getIntent().getStringExtra("url");
    }

    public IFFormContentUI getFormContentUI() {
        return formContentUI;
    }

    @Override
    public void doRefresh() {
        if (formContentUI != null) {
            formContentUI.doRefreshPage();
        }
    }

    @Override
    protected boolean isEditParameterUI() {
        // True while the content UI says it is showing its parameter or page view.
        return formContentUI != null && formContentUI.isNowPrameterOrPageUI();
    }

    /**
     * A report (.cpt) or web address opens in its viewer; anything else is a parameter string for
     * this form.
     */
    @Override
    public void doHyperLinkDynamic(String paras) {
        // The checks run in order, so a web address containing ".cpt" or "reportlet=" opens in the
        // report viewer, not the web view. Text with no report marker and no http or https prefix
        // goes to the content UI as parameters.
        if (IFStringUtils.isEmpty(paras)) {
            return;
        }
        if (paras.contains(".cpt") || paras.contains("reportlet=")) {
            startActivity(IFReportActivity.intentForUrl(this, paras, getIntent().getStringExtra("title")));
        } else if (paras.startsWith("http://") || paras.startsWith("https://")) {
            Intent intent = new Intent(this, IFWebViewActivity.class);
            intent.putExtra("url", paras);
            intent.putExtra("normalLink", true);
            startActivity(intent);
        } else if (formContentUI != null) {
            formContentUI.doHyperLinkDynamic(paras);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is passed through unchanged, so the content UI can map the result back
        // to the editor that started it.
        super.onActivityResult(requestCode, resultCode, data);
        if (formContentUI != null) {
            formContentUI.doBackContentFromEdit(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // While the parameter page is showing over a built form and no fragment is on the back
        // stack, back cancels that page instead of leaving the screen. Otherwise the superclass
        // handles back.
        if (formContentUI != null && formContentUI.isNowPrameterOrPageUI() && formContentUI.formUI != null
                && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            formContentUI.doWhenParameterUICancel();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // Releasing the content UI before finishing frees its widgets on every path that goes
        // through finish.
        if (formContentUI != null) {
            formContentUI.release();
        }
        super.finish();
    }
}
