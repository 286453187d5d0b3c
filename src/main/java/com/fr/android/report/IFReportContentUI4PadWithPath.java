/*
 * A URL-based report view that can resume an existing server session. When the parameters carry
 * "sessionID", both load entry points call loadJSONWhenDynamic instead of sending a fresh request.
 * A refresh sends the same URL again and passes the reply to loadFromRefresh. Write mode is
 * detected from the URL text or the "op" parameter, ignoring node. Cancelling the parameter panel
 * finishes the hosting Activity.
 */
package com.fr.android.report;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.parameter.ui.IFParameterUI4Pad;
import com.fr.android.platform.utils.IFContextManager;
import com.fr.android.platform.utils.http.Callback;
import com.fr.android.platform.utils.http.IFNetworkHelper;
import com.fr.android.report.event.SelectListener;
import com.fr.android.stable.IFReportShowType;

import java.util.Map;

import org.json.JSONObject;

public class IFReportContentUI4PadWithPath extends IFReportContentUI4Pad {

    public IFReportContentUI4PadWithPath(Context context, String url, String uiTitle, Map<String, String> parameters) {
        super(context, url, uiTitle, parameters);
    }


    /**
     * Called from the superclass constructor, after url and parameters are set.
     */
    @Override
    protected void preLoad4Url() {
        if(parameters != null && parameters.containsKey("sessionID")){
            loadJSONWhenDynamic();
        } else {
            IFNetworkHelper.loadJSONDataAsyncWithWaitDialog(url, null, null, parameters, this, getContext());
        }
    }

    /**
     * Same choice as preLoad4Url. The fallback request also goes to url rather than using node.
     */
    @Override
    protected void preLoad4FSID() {
        if(parameters != null && parameters.containsKey("sessionID") ){
            loadJSONWhenDynamic();
        } else {
            IFNetworkHelper.loadJSONDataAsyncWithWaitDialog(url, null, null, parameters, this, getContext());
        }
    }
    
    /**
     * The state change and session release run before the request. On failure the layout state is
     * set back to false; on success the data goes to loadFromRefresh rather than to this object's
     * own callback.
     */
    @Override
    public void doRefreshPage() {
        refreshChangeStateAndReleaseSessionID();
        IFNetworkHelper.loadJSONDataAsyncWithWaitDialog(url, null, null, parameters, new Callback<JSONObject>() {
            @Override
            public void load(JSONObject data) {
                loadFromRefresh(data);
            }

            @Override
            public void loadFail() {
                changeLayoutState(false);
            }
        }, getContext());

    }

    /**
     * Plain substring test: any url containing "op=write" counts as write, whatever the "op"
     * parameter says. Without that text the decision falls to the parameter, defaulting to view.
     */
    @Override
    protected IFReportShowType getShowType() {
        if (IFStringUtils.isNotEmpty(url) && url.contains("op=write")) {
            return IFReportShowType.WRITE;
        } else {
            return parameters != null && IFReportShowType.parseSring(parameters.get("op")) == IFReportShowType.WRITE ? IFReportShowType.WRITE : IFReportShowType.VIEW;
        }
    }

    @Override
    protected String getBaseUrl() {
        return getBaseUrlFromURL();
    }
    
    @Override
    public void justInitParameterUI(JSONObject data) {
        parameterUI = new IFParameterUI4Pad(getContext(), jsCx, parentScope, data, getBaseUrl(), getShowType(), getEntryID());
        parameterUI.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        parameterUI.setSelectListener(new SelectListener() {
            
            // The widget is rebuilt directly from pageData without loadReportComplete, as in the
            // right-side variant. It is attached only when root exists.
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
                    if(root != null){
                        root.addView(reportUI);
                    }

                }
            }

            // The cast requires this view to have been created with an Activity context, otherwise
            // a ClassCastException is thrown. Cancelling closes the whole screen.
            @Override
            public void onCancel() {
                Activity activity = (Activity)getContext();
                activity.finish();
            }
        });
    }
}
