/*
 * Base view for a BI form: a white FrameLayout holding the session ID, entry ID, title and display
 * size that subclasses use to draw the form. Filter and collection actions are forwarded to an
 * optional IFFormOperator, widgets are looked up by name within the form's session, and
 * pull-to-refresh is routed to the hosting activity. Subclasses provide the bottom toolbar and the
 * orientation check, and may override the empty refresh and filter hooks.
 */
package com.fr.android.bi.form;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fr.android.base.IFBaseWidget;
import com.fr.android.bi.R;
import com.fr.android.bi.model.IFBIBaseWidgetModel;
import com.fr.android.message.IFUIMessager;
import com.fr.android.platform.form.IFToolBar;
import com.fr.android.tools.IFFeature;
import com.fr.android.tools.IFMonitor;
import com.fr.android.utils.IFLinkManager;

import org.json.JSONObject;

public abstract class IFForm4BI extends FrameLayout {
    protected LinearLayout drawArea;
    protected LinearLayout main;
    /**
     * These are the codes accepted by showErrorMessage.
     */
    protected static final int ERROR_DATA_EMPTY = 1;
    protected static final int ERROR_OLD_VERSION = 2;
    protected String sessionID;
    protected int entryinfoid;
    protected String uiTitle;
    protected boolean isFavourite;
    protected int showWidth;
    protected int showHeight;
    protected IFFormOperator operator;
    /**
     * This casts the context to IFFormActivity4BI, so a form created with any other context throws
     * ClassCastException on refresh; the activity's doRefresh does the reload.
     */
    protected SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            ((IFFormActivity4BI) getContext()).doRefresh();
        }
    };

    public IFForm4BI(Context context, String uiTitle, String sessionID, boolean isFavourite, int entryinfoid, int showWidth, int showHeight) {
        super(context);
        this.sessionID = sessionID;
        this.entryinfoid = entryinfoid;
        this.uiTitle = uiTitle;
        this.isFavourite = isFavourite;
        this.showWidth = showWidth;
        this.showHeight = showHeight;
        setBackgroundColor(Color.WHITE);
        // Each form built records a "Form" feature with the monitor.
        IFMonitor.getInstance().addMonitorNode(IFFeature.createFeature("Form", "Form"));
    }

    /**
     * Empty hook for subclasses to react when a refresh finishes.
     */
    public void notifyRefreshEnd(boolean hasUpDown) {
        //do nothing
    }

    protected void showErrorMessage(int type) {
        // Empty data shows a toast for 1000 ms, and an old-version form shows an info message; any
        // other code shows nothing.
        switch (type) {
            case ERROR_DATA_EMPTY:
                String noData = getContext().getString(R.string.fr_no_data);
                IFUIMessager.toast(getContext(), noData, 1000);
                break;
            case ERROR_OLD_VERSION:
                String earlierFormNotSupported = getContext().getString(R.string.fr_earlier_form_not_supported);
                IFUIMessager.info(getContext(), earlierFormNotSupported);
                break;

        }
    }

    public IFBaseWidget getWidgetByName(String name) {
        // The lookup is keyed by both the name and this form's sessionID.
        return IFLinkManager.getWidget(name, sessionID);
    }

    public void setOperator(IFFormOperator operator) {
        this.operator = operator;
    }
    //=========最外层的操作=================

    public IFFormOperator getOperator(){
        return operator;
    }

    public void doFilter() {
        // With no operator set, filter and collection actions do nothing.
        if (operator != null) {
            operator.doFilter();
        }
    }

    public void doCollection() {
        if (operator != null) {
            operator.doCollection();
        }
    }

    //=============================

    public abstract IFToolBar getBottomBar();


    public void release() {
        // After release, main and drawArea are null, so code that runs later must not assume they
        // exist.
        this.removeAllViews();
        this.main = null;
        this.drawArea = null;
    }

    public void filterBIParameter(JSONObject mParaJO) {

    }

    public void filterBIDimensions(IFBIBaseWidgetModel biBaseLayoutWidgetModel) {

    }

    protected abstract boolean isOrientationPortrait();


}
