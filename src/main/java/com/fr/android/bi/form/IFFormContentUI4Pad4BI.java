/*
 * Pad version of the BI form page: builds a root layout with a view flipper and immediately
 * requests the entry's BI URL, with itself as the callback. On reply, loadFormViewSuccess stores
 * the session and the parameter JSON. It converts the "widgets" object under "popConfig" into a
 * parameter widget list and builds the parameter UI when that list exists. Then
 * loadFormContentSuccess builds an IFForm4Pad4BI from popConfig. Confirming parameters filters the
 * existing form instead of reloading it, and a refresh fetches the same URL again.
 */
package com.fr.android.bi.form;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.app.model.IFAppConfig;
import com.fr.android.bi.model.IFBIBaseWidgetModel;
import com.fr.android.bi.parameter.ui.IFParameterUI4Pad4BI;
import com.fr.android.bi.parameter.ui.widget.IFParaWidgetEditorFactory;
import com.fr.android.form.IFViewFlipper;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUIMessager;
import com.fr.android.platform.data.IFLoginInfo;
import com.fr.android.platform.data.bean.IFEntryNode;
import com.fr.android.platform.utils.IFContextManager;
import com.fr.android.platform.utils.http.Callback;
import com.fr.android.platform.utils.http.IFNetworkHelper;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFReportShowType;
import com.fr.android.utils.IFFormLinkHelper;
import com.fr.android.utils.IFLinkManager;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFFormContentUI4Pad4BI extends IFFormContentUI4BI {
    /**
     * When true, the collect button is hidden on the built form.
     */
    private boolean isFromICreate = false;
    /**
     * Copied from the reply's "description" flag and added to unsupported parameter widgets.
     */
    private boolean isRealTime = false;
    public IFFormContentUI4Pad4BI(Context context, IFEntryNode node, String uiTitle, Map<String, String> params) {
        super(context, uiTitle);
        this.node = node;
        // Keeps the caller's map itself, so release clears the caller's map as well.
        this.parameters = params;
        initRootPaneAndTitleActionBar(context);
        initFlipper();
        // Starts the request with a wait dialog; load, loadFail or loadCancel on this object
        // receives the outcome.
        preLoad4FSID();
    }

    private void initRootPaneAndTitleActionBar(Context context) {
        root = new LinearLayout(context);
        root.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(root);
    }

    private void initFlipper() {
        viewFlipper = new IFViewFlipper(getContext());
        root.addView(viewFlipper, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void loadFormViewSuccess(JSONObject data) {
        if (data != null) {
            // A "message" key means the reply is a notice rather than a form; it is shown and
            // nothing is built.
            if (data.has("message")) {
                IFUIMessager.info(getContext(), data.optString("message"));
            } else {
                paraJSON = data;
                sessionID = data.optString("sessionID");
                JSONObject popConfig = data.optJSONObject("popConfig");
                if (popConfig == null) {
                    popConfig = new JSONObject();
                }
                IFContextManager.setCurrentSessionid(sessionID);
                IFContextManager.bisessionID = sessionID;
                //sessionid接受到之后初始化参数ui
                setIsRealTime(data.optBoolean("description"));
                // Runs after the real-time flag is set because initParaWidgetData reads it. It may
                // add "widgetList" to paraJSON, which the next check depends on.
                initParaWidgetData(popConfig.optJSONObject("widgets"));
                if (paraJSON.has("widgetList")) {
                    IFLinkManager.addHelper(sessionID,new IFFormLinkHelper());
                    justInitParameterUI(data);
                    hasParameterPage = true;
                }
                // hasParameterPage keeps its previous value when no widget list was found.
                setHasParameterUI(hasParameterPage);
                loadFormContentSuccess(popConfig);
            }
        }
    }

    /**
     * Supported widget types go into a new list; unsupported ones are tagged with "isRealTime"
     * when it is true. Every widget gets "widgetName" set to its key. For example,
     * {"w1":{"type":T}} with T supported yields widgetList [{"type":T,"widgetName":"w1"}], because
     * the array holds the same object that later gets the name. widgetList is written only if at
     * least one widget is supported.
     */
    private void initParaWidgetData(JSONObject data) {
        if (data == null) {
            return;
        }
        Iterator<String> keys = data.keys();
        JSONArray widgets = new JSONArray();
        while (keys.hasNext()) {
            String keyId = keys.next();
            JSONObject widget = data.optJSONObject(keyId);
            try {
                if (IFParaWidgetEditorFactory.checkSupport(widget.optString("type"))) {
                    widgets.put(widget);
                } else {
                    if(isRealTime){
                        widget.put("isRealTime",isRealTime);
                    }
                }
                widget.put("widgetName",keyId);
            } catch (JSONException e) {
                IFLogger.error(e.getLocalizedMessage());
            }
        }
        if (widgets.length() > 0) {
            try {
                paraJSON.put("widgetList", widgets);
            } catch (JSONException e) {
                IFLogger.error(e.getMessage());
            }
        }
    }

    @Override
    protected void justInitParameterUI(JSONObject data) {
        // Unlike the base listeners, OK here skips validation and applies the parameters directly.
        parameterUI = new IFParameterUI4Pad4BI(getContext(), data, getBaseUrl(), IFReportShowType.VIEW, getEntryID());
        parameterUI.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        parameterUI.setOnOKListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (IFAppConfig.isOffLine) {
                    doWhenOffline();
                } else {
                    if (IFDeviceUtils.isPad()) {
                        IFContextManager.setInParaUI(false);
                    }
                    doLoadWithPara();
                }

            }
        });
        parameterUI.setOnCancelListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                doWhenParameterUICancel();
            }
        });
        // Clears the root, including the flipper; the form appears again only when
        // showContentPaneView runs.
        root.removeAllViews();
    }

    private void preLoad4FSID() {
        IFNetworkHelper.loadJSONDataAsyncWithWaitDialog(getBIUrl(), null, null, null, this, getContext());
    }

    private String caseURL(String url) {
        if (!url.startsWith("http")) {
            String baseUrl = IFBaseFSConfig.getCurrentUrl();
            if (url.contains("?")) {
                url = baseUrl + url.subSequence(url.indexOf("?"), url.length());
            } else {
                url = baseUrl + "?" + url;
            }
        }
        return url.replace("#", "");
    }

    @Override
    protected void loadFormContentSuccess(JSONObject data) {
        // Caching happens on the original object before it is copied.
        cachePageData(data);
        initContentListeners(data);
        IFLoginInfo.cacheEntryInfoShowValueJSON(getEntryID(), data);
        try {
            // A copy made by re-parsing keeps the form's data separate from the cached object; if
            // copying fails the original is used.
            data = new JSONObject(data.toString());
        } catch (Exception e) {
            IFLogger.error(e.getMessage());
        }
        int showWidth = getShowWidth();
        int showHeight = getShowHeight();
        int entryinfoid = IFLoginInfo.getEntryInfoIdInTable("" + getEntryID());
        formUI = new IFForm4Pad4BI(getContext(),uiTitle,data, sessionID,node != null && node.isFavorite(),entryinfoid, showWidth, showHeight);
        formUI.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Routes the parameter UI's results to the new form's attacher filter.
        if (parameterUI != null) {
            parameterUI.setCallback(((IFForm4Pad4BI) formUI).getAttacherFilter());
        }

        if (isFromICreate()) {
            formUI.getBottomBar().hideCollect();
        }
        showContentPaneView();
        initOperator();
    }


    public boolean isFromICreate() {
        return isFromICreate;
    }

    public void setIsFromICreate(boolean fromICreate) {
        isFromICreate = fromICreate;
    }


    /**
     * Parses the widget JSON string into a model and filters the form's dimensions with it;
     * malformed JSON is only logged. formUI must exist.
     */
    public void onReceiveDimensionSetting(String widget) {
        try {
            JSONObject option = new JSONObject(widget);
            IFBIBaseWidgetModel model = new IFBIBaseWidgetModel(option);
            formUI.filterBIDimensions(model);
        } catch (JSONException e) {
            IFLogger.error(e.getLocalizedMessage());
        }
    }

    /**
     * Applies the parameter result to the existing form rather than fetching again, then swaps
     * back to the form view.
     */
    @Override
    protected void doLoadWithPara() {
        if (formUI != null) {
            formUI.filterBIParameter(parameterUI.getResultObject());
        }
        showContentPaneView();
    }


    @Override
    protected void onFragParaReturn(String widgetName, String value) {
        if (parameterUI != null) {
            parameterUI.getEditorResult(widgetName, value);
        }
    }

    /**
     * Marks the refresh and releases the session first, then fetches the same BI URL without a
     * wait dialog. Success goes through loadFromRefresh; failure only ends the refresh state.
     */
    @Override
    public void doRefreshPage() {
        refreshChangeStateAndReleaseSessionID();
        IFNetworkHelper.loadJSONDataAsync(getBIUrl(), null, null, null, new Callback<JSONObject>() {
                    @Override
                    public void load(JSONObject data) {
                        loadFromRefresh(data);
                    }

                    @Override
                    public void loadFail() {
                        changeLayoutState(false);
                    }
                }

        );
    }

    /**
     * Uses the node JSON's "url", falling back to "bilink". A missing node, empty JSON or
     * unparsable JSON yields "", which caseURL turns into the base URL plus "?".
     */
    private String getBIUrl() {
        String url = "";
        if (node != null) {
            String nodeJSONString = node.getNodeJSON();
            if (IFStringUtils.isNotEmpty(nodeJSONString)) {
                try {
                    JSONObject nodeJSON = new JSONObject(nodeJSONString);
                    url = nodeJSON.optString("url", "");
                    if (IFStringUtils.isEmpty(url)) {
                        url = nodeJSON.optString("bilink", "");
                    }
                } catch (JSONException e) {
                    IFLogger.error(e.getMessage());
                }
            }
        }
        return caseURL(url);
    }


    @Override
    protected void notifyAttachValueChanged() {
        // Only the pad form type supports refreshing its widgets when attached values change.
        if (formUI != null && formUI instanceof IFForm4Pad4BI) {
            IFForm4Pad4BI form4Pad4BI = (IFForm4Pad4BI) formUI;
            form4Pad4BI.refreshWidgets();
        }
    }

    private void setIsRealTime(boolean description) {
        isRealTime = description;
    }

    public boolean isRealTime(){
        return isRealTime;
    }

    @Override
    public void doWhenDestroy() {
        super.doWhenDestroy();
        // Besides dropping the session, clears the web views held by the pad form.
        if (formUI != null && formUI instanceof IFForm4Pad4BI) {
            IFForm4Pad4BI form4Pad4BI = (IFForm4Pad4BI) formUI;
            form4Pad4BI.clearWebViews();
        }
    }


}
