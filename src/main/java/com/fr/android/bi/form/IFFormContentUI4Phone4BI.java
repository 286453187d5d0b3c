/*
 * Builds the phone view for a BI entry. The constructor creates a full-size root layout holding a
 * view flipper, then requests the entry's BI URL asynchronously and passes itself as the receiver.
 * loadFormViewSuccess takes the loaded JSON, records the session, sorts widget definitions into a
 * parameter list and may build a parameter panel. It then passes the popConfig section to
 * loadFormContentSuccess, which builds a landscape or portrait form view and sets up its bottom
 * toolbar. Fields such as root, node, formUI, parameterUI, paraJSON and sessionID are inherited
 * and shared across these steps.
 */
package com.fr.android.bi.form;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.app.model.IFAppConfig;
import com.fr.android.bi.R;
import com.fr.android.bi.model.IFBIBaseWidgetModel;
import com.fr.android.bi.parameter.ui.IFParameterUI4Phone4BI;
import com.fr.android.bi.parameter.ui.widget.IFParaWidgetEditorFactory;
import com.fr.android.form.IFViewFlipper;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUIMessager;
import com.fr.android.platform.data.IFLoginInfo;
import com.fr.android.platform.data.bean.IFEntryNode;
import com.fr.android.platform.form.IFToolBar;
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

public class IFFormContentUI4Phone4BI extends IFFormContentUI4BI {

    /**
     * Created once in initFlipper as the root's first child; justInitParameterUI later removes it
     * along with every other child of root.
     */
    protected IFViewFlipper viewFlipper;

    /**
     * Copied from the response's "description" boolean. It decides whether unsupported widgets get
     * an isRealTime flag and is passed on to the parameter panel.
     */
    private boolean isRealTime;

    /**
     * Read only by setToolBar when content finishes loading, so it must be set before then to hide
     * the collect button.
     */
    private boolean isFromICreate = false; // 是否来源于我的创建

    /**
     * Order matters: root must exist before initFlipper adds to it, and node must be assigned
     * before preLoad4FSID, because getBIUrl reads node to build the request URL.
     */
    public IFFormContentUI4Phone4BI(Context context, IFEntryNode node, String uiTitle, Map<String, String> parameters, IFBaseViewCacheValue baseViewCacheValue) {
        super(context,uiTitle, baseViewCacheValue);
        this.node = node;
        this.parameters = parameters;
        initRootPaneAndTitleActionBar(context);
        initFlipper();
        preLoad4FSID();
    }

    public IFFormContentUI4Phone4BI(Context context, IFEntryNode node, String uiTitle, Map<String, String> parameters) {
        this(context, node, uiTitle, parameters, null);
    }

    @Override
    protected void loadFormViewSuccess(JSONObject data){
        // A null root or null data returns without changing any state. A response carrying
        // "message" is only shown to the user.
        if (null == root) {
            return;
        }
        if (null == data) {
            return;
        }
        if (data.has("message")) {
            IFUIMessager.info(getContext(), data.optString("message"));
            return;
        }
        // paraJSON and sessionID are replaced before the popConfig check, so a response without
        // popConfig still overwrites them but never registers the session globally.
        paraJSON = data;
        sessionID = data.optString("sessionID");
        JSONObject popconfig = data.optJSONObject("popConfig");
        if (null == popconfig) {
            return;
        }
        IFContextManager.setCurrentSessionid(sessionID);
        IFContextManager.bisessionID = sessionID;

        // Must be set before initParaWidgetData, which reads it to tag unsupported widgets.
        setIsRealTime(data.optBoolean("description"));
        //处理Widgets
        JSONObject widgets = popconfig.optJSONObject("widgets");
        initParaWidgetData(widgets);
        hasParameterPage = false;
        IFLinkManager.addHelper(sessionID, new IFFormLinkHelper());
        //如果有参数面板
        if (paraJSON.has("widgetList")) {
            hasParameterPage = true;
            justInitParameterUI(data);
            cacheParaJSON(data);
        }
        setHasParameterUI(hasParameterPage);
        loadFormContentSuccess(popconfig);

    }

    /**
     *  处理Widget的数据
     *  1.在参数面板中展示的widget
     *  2.不在参数面板中展示的widget
     */
    private void initParaWidgetData(JSONObject widgets) {
        if (null == widgets) {
            return;
        }
        // Each entry whose "type" the editor factory supports goes into the panel list. With
        // real-time on, unsupported entries get isRealTime=true instead. Example: a supported
        // widget "a" and an unsupported widget "b" yield widgetList [a], and b is flagged.
        Iterator<String> widgetNames = widgets.keys();
        JSONArray paraWidgeJSONArray = new JSONArray();
        String widgetName = "";
        while (widgetNames.hasNext()) {
            widgetName = widgetNames.next();
            JSONObject widgetJSON = widgets.optJSONObject(widgetName);
            try {
                //如果类型在版本中支持，放置到参数面板中去
                if (IFParaWidgetEditorFactory.checkSupport(widgetJSON.optString("type"))) {
                    paraWidgeJSONArray.put(widgetJSON);
                    //不支持的控件在实时计算时加上实时标识
                } else if(getIsRealTime()){
                    widgetJSON.put("isRealTime", getIsRealTime());
                }
                // Adding the name after the put still reaches the array element, since the array
                // holds the same object.
                widgetJSON.put("widgetName", widgetName);
            } catch (JSONException e) {
                IFLogger.error(e.getLocalizedMessage());
            }
        }
        // Written only when at least one widget is supported; otherwise any widgetList already in
        // the response is kept.
        if (paraWidgeJSONArray.length() > 0) {
            try {
                paraJSON.put("widgetList", paraWidgeJSONArray);
            } catch (JSONException e) {
                IFLogger.error(e.getMessage());
            }
        }
    }

    @Override
    protected void justInitParameterUI(JSONObject data){
        // A cached panel is reused, and it is given the new data only when it is the phone BI
        // type. Otherwise a new panel is created in VIEW mode.
        if (baseViewCacheValue != null && baseViewCacheValue.getParameterUI() != null) {
            parameterUI = baseViewCacheValue.getParameterUI();
            if(parameterUI instanceof IFParameterUI4Phone4BI){
                IFParameterUI4Phone4BI parameterUI4Phone4BI = (IFParameterUI4Phone4BI) parameterUI;
                parameterUI4Phone4BI.setParameters(data);
            }
        } else {
            parameterUI = new IFParameterUI4Phone4BI(getContext(), data, getBaseUrl(), IFReportShowType.VIEW, getEntryID());
        }
        //实时计算的标识位
        parameterUI.setRealTime(getIsRealTime());
        parameterUI.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        parameterUI.setOnOKListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 离线状态下走离线处理
                if (IFAppConfig.isOffLine) {
                    doWhenOffline();
                } else {
                    doLoadWithPara();
                }
            }
        });
        parameterUI.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doWhenParameterUICancel();
            }
        });
        // Empties root, including the view flipper added at construction.
        root.removeAllViews();
    }

    @Override
    protected void doLoadWithPara(){
        // Before the form view exists there is nothing to filter, so only the content pane is
        // shown.
        if(formUI != null){
            formUI.filterBIParameter(parameterUI.getResultObject());
        }
        showContentPaneView();
    }

    private void preLoad4FSID(){
        IFNetworkHelper.loadJSONDataAsyncWithWaitDialog(getBIUrl(), null, null, null, this, getContext());
    }

    private String caseURL(String url) {
        // A relative URL takes the configured host. Any query after "?" is kept, and a URL without
        // "?" becomes the whole query: with host H, "x?a=1" and "a=1" both give "H?a=1". Every "#"
        // is then removed, for absolute URLs too.
        if (!url.startsWith("http")) {
            String host = IFBaseFSConfig.getCurrentUrl();
            if (url.contains("?")) {
                url = host + url.subSequence(url.indexOf("?"), url.length());
            } else {
                url = host + "?" + url;
            }
        }
        return url.replace("#", "");
    }


    @Override
    protected void loadFormContentSuccess(JSONObject data) {
        // The original is cached before copying, so the form view's changes to its copy don't
        // reach the cached object. If the copy fails, the original is used.
        cachePageData(data);
        // 缓存Entry节点json信息
        IFLoginInfo.cacheEntryInfoShowValueJSON(getEntryID(), data);
        try {
            // 深拷贝一份
            data = new JSONObject(data.toString());
        } catch (Exception e) {
            IFLogger.error(e.getMessage());
        }
        int showWidth = getShowWidth();
        int showHeight = getShowHeight();
        int entryinfoid = IFLoginInfo.getEntryInfoIdInTable("" + getEntryID());
        // A missing node counts as not favorited.
        boolean isFavorite = node != null && node.isFavorite();
        // Landscape builds the horizontal variant, which also receives hasParameterPage; portrait
        // builds IFForm4Phone4BI.
        if (IFDeviceUtils.isLandScape(getContext())) {
            formUI = new IFForm4PhoneHorizontal4BI(getContext(), uiTitle, data, sessionID, isFavorite, hasParameterPage, false, entryinfoid, showWidth, showHeight);
        } else {
            formUI = new IFForm4Phone4BI(getContext(), uiTitle, data, sessionID, isFavorite, entryinfoid, showWidth, showHeight);
        }
        isDoRefresh = true;
        setToolBar(isFavorite);
        showContentPaneView();
        initOperator();
    }

    private void setToolBar(boolean isFavorite) {
        IFToolBar bottomBar = formUI.getBottomBar();
        if (bottomBar != null) {
            // The filter button is hidden exactly when no parameter panel exists.
            bottomBar.hideFilter(!hasParameterPage);
            if (isFromICreate()) {
                bottomBar.hideCollect();
            } else {
                bottomBar.setCollectIcon(isFavorite ? R.drawable.fr_icon_like_press : R.drawable.fr_icon_collect_normal);
            }
        }
    }

    public boolean isFromICreate() {
        return isFromICreate;
    }

    public void setIsFromICreate(boolean fromICreate) {
        isFromICreate = fromICreate;
    }

    public void onReceiveDimensionSetting(String widget){
        // Parses the widget JSON into a model and applies it as a dimension filter. Malformed JSON
        // is logged and ignored.
        try {
            JSONObject widgetOption = new JSONObject(widget);
            IFBIBaseWidgetModel biModel = new IFBIBaseWidgetModel(widgetOption);
            formUI.filterBIDimensions(biModel);
        } catch (JSONException e) {
            IFLogger.error(e.getLocalizedMessage());
        }
    }

    @Override
    protected void onFragParaReturn(String paramName, String paramValue){

    }

    @Override
    public void doRefreshPage(){
        // Session state is released before reloading the same URL, this time without a wait
        // dialog. Success goes to loadFromRefresh; failure resets the layout state.
        refreshChangeStateAndReleaseSessionID();
        IFNetworkHelper.loadJSONDataAsync(getBIUrl(),
                null, null, null, new Callback<JSONObject>() {
                    @Override
                    public void load(JSONObject jData) {
                        loadFromRefresh(jData);
                    }

                    @Override
                    public void loadFail() {
                        changeLayoutState(false);
                    }
                });
    }

    private String getBIUrl(){
        // "url" takes precedence and "bilink" is used only when it is empty. A missing node or
        // parse failure leaves an empty string, which caseURL turns into the host plus "?".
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


    private void setIsRealTime(boolean description){
        isRealTime = description;
    }

    public boolean getIsRealTime(){
        return isRealTime;
    }

    private void initRootPaneAndTitleActionBar(Context con) {
        root = new LinearLayout(con);
        root.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(root);
    }

    private void initFlipper(){
        viewFlipper = new IFViewFlipper(getContext());
        root.addView(viewFlipper, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    // 销毁时清除WebView
    @Override
    public void doWhenDestroy() {
        super.doWhenDestroy();
        // Only IFForm4Phone4BI instances have their WebViews cleared.
        if (null != formUI && formUI instanceof IFForm4Phone4BI) {
            IFForm4Phone4BI phone4BI = (IFForm4Phone4BI) formUI;
            phone4BI.clearWebViews();
        }
    }

}
