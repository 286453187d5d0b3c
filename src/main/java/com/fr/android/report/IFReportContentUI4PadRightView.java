/*
 * A report view loaded from a URL with an empty title, sized to a fixed fraction of the screen
 * width. Loading first sets the URL's server as the current base URL. A confirmed parameter panel
 * rebuilds and attaches the widget directly rather than going through loadReportComplete, and
 * cancelling slides the view out to the right. Leaving and page navigation are empty overrides, so
 * they do nothing.
 */
package com.fr.android.report;

import android.content.Context;
import android.widget.FrameLayout;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.effects.Effectstype;
import com.fr.android.message.IFUITopMessager;
import com.fr.android.parameter.ui.IFParameterUI4Pad;
import com.fr.android.platform.utils.IFContextManager;
import com.fr.android.platform.utils.http.IFNetworkHelper;
import com.fr.android.report.event.SelectListener;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFReportShowType;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;

import java.util.Map;

import org.json.JSONObject;

public class IFReportContentUI4PadRightView extends IFReportContentUI4Pad{
    
    /**
     * Fraction of the screen width used by getShowWidth; the product is truncated to int there.
     */
    public static final float WIDTH_RATIO=0.8333333f;
    
    public IFReportContentUI4PadRightView(Context context, String url, Map<String, String> parameters) {
        super(context, url, "", parameters);
    }

    /**
     * Runs from the superclass constructor. The server part of url becomes the current base URL
     * before the asynchronous request starts, and this object receives the result.
     */
    @Override
    protected void preLoad4Url() {
        String server = IFContextManager.getServerFromString(url);
        IFBaseFSConfig.setCurrentUrl(server);
        IFNetworkHelper.loadJSONDataAsyncWithWaitDialog(url, null, null, parameters, this, getContext());
    }

    @Override
    protected String getBaseUrl() {
        return getBaseUrlFromURL();
    }
    
    @Override
    protected int getShowWidth() {
        return (int) (IFDeviceUtils.getScreenWidth(getContext()) * WIDTH_RATIO);
    }

    /**
     * Shows the cancel-loading text in blue at the top, the same message that
     * doWhenParameterUICancel shows before any report exists.
     */
    public void loadCancel() {
        String cancelLoading = IFResourceUtil.getStringById(R.string.fr_cancel_loading);
        IFUITopMessager.topInfo(myContext, cancelLoading, IFUIConstants.TEXT_COLOR_BLUE);
    }
    
    @Override
    public void justInitParameterUI(JSONObject data) {
        parameterUI = new IFParameterUI4Pad(getContext(), jsCx, parentScope, data, getBaseUrl(), getShowType(), getEntryID());
        parameterUI.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        parameterUI.setSelectListener(new SelectListener() {
            
            // Unlike the parent's handler, this one skips loadReportComplete. Session, paging
            // fields and the "afterload" event are untouched; the widget is rebuilt from pageData
            // and added straight to root.
            @Override
            public void onOK(JSONObject pageData) {
                if (pageData != null) {
                    if(IFContextManager.isDoingRefresh()) {   
                        changeLayoutState(true);
                    } else {
                        IFReportCachePages.clearPageCaches(getReportOnlyOneID4CacheImage());
                    }
                    if (getShowType() == IFReportShowType.WRITE) {
                        totalPages = pageData.optInt("sheetTotalPage", 1);
                    } else {
                        totalPages = pageData.optInt("reportTotalPage", 1);
                    }
                    cachePageData(pageData);
                    cacheShowValueData(pageData);
                    removeReportUI();
                    setNodeInfo(pageData, node);
                    initReportUI(pageData);
                    initReportListeners();
                    doToolBarHideOrShowSomeButton();
                    initOperator();
                    removeView(parameterUI);
                    root.addView(reportUI);
                }
            }

            @Override
            public void onCancel() {
                // The slide-out animation starts before the panel is detached.
                start(Effectstype.OutRight);
                removeView(parameterUI);
            }
        });
    }
    
    /**
     * The parameter JSON is cached first. On a refresh with an existing panel, the panel gets the
     * current sheet and page and is confirmed in code. Otherwise a new panel is built and shown.
     * In both cases global parameter objects are initialised, and the panel's after-init step runs
     * when a panel exists.
     */
    @Override
    public void startToLoadParameterUI(JSONObject data) {
        cacheParaJSON(data);
        boolean fromRefresh =  data.optBoolean("fromrefresh");
        if (fromRefresh && parameterUI!=null) {
            parameterUI.setReportRefreshIndex(reportSheetIndex, currentPageIndex);
            parameterUI.doSelectOK();         
        } else {
            justInitParameterUI(data);
            toshowParameter(data);
        }
        
        initGlobalobjectParameterUI();
        if(parameterUI != null) {
            parameterUI.doAfterInitial();
        }
        
    }
    
    /**
     * Before any widget is built there is nothing to return to, so only the cancel message
     * appears. Otherwise the report content is shown again.
     */
    @Override
    protected void doWhenParameterUICancel() {
        if (reportUI == null) {
            String cancelLoading = IFResourceUtil.getStringById(R.string.fr_cancel_loading);
            IFUITopMessager.topInfo(myContext, cancelLoading, IFUIConstants.TEXT_COLOR_BLUE);
        } else {
            showContentPaneView();
        }
    }
    
    /**
     * Leaving, next page and last page do nothing in this view.
     */
    @Override
    public void leave() {
        //EMPTY
    }
    
    @Override
    public void gotoNextPage() {
      //EMPTY
    }

    @Override
    public void gotoLastPage() {
        //EMPTY
    }
}
