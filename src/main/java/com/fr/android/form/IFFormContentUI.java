/*
 * Loads a form report into a content view and switches it between a parameter-entry screen, a
 * native form and an HTML5 view. An entry request (fs_main/entry_report) or cached data yields a
 * session ID and flags, and loadFormViewSuccess routes on them. If HTML5 is used, an IFH5UI is
 * shown. If a parameter page exists, the parameter UI is built first; otherwise the form content
 * is fetched and loadFormContentSuccess builds a pad, phone-portrait or phone-landscape form. The
 * session ID is shared state: each new one re-registers actionEventResolver on IFActionEventBus,
 * is set in IFContextManager and is sent with every later request, and release tears it all down.
 */
package com.fr.android.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.app.model.IFAppConfig;
import com.fr.android.base.IFBaseContentUI;
import com.fr.android.base.IFBaseWidget;
import com.fr.android.effects.BaseEffects;
import com.fr.android.effects.Effectstype;
import com.fr.android.ifbase.IFContextHelper;
import com.fr.android.ifbase.IFMozillaJSUtils;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUIMessager;
import com.fr.android.message.IFUITopMessager;
import com.fr.android.parameter.ui.IFParameterUI;
import com.fr.android.parameter.ui.IFParameterUI4Pad;
import com.fr.android.parameter.ui.IFParameterUI4Phone;
import com.fr.android.parameter.ui.action.IFActionEvent;
import com.fr.android.parameter.ui.action.IFActionEventBus;
import com.fr.android.parameter.ui.action.IFActionEventResolver;
import com.fr.android.platform.data.IFLocalHistory;
import com.fr.android.platform.data.IFLoginInfo;
import com.fr.android.platform.data.api.FavoriteApi;
import com.fr.android.platform.data.bean.IFEntryNode;
import com.fr.android.platform.index.collection.IFFragment4Collections;
import com.fr.android.platform.launcher.IFWelcome;
import com.fr.android.platform.utils.IFAppManager;
import com.fr.android.platform.utils.IFContextManager;
import com.fr.android.platform.utils.IFOnlineManager;
import com.fr.android.platform.utils.http.Callback;
import com.fr.android.platform.utils.http.CallbackWithCancel;
import com.fr.android.platform.utils.http.IFNetworkHelper;
import com.fr.android.report.IFBaseViewCacheValue;
import com.fr.android.report.IFH5UI;
import com.fr.android.report.R;
import com.fr.android.script.IFJSWebUtils;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFReportShowType;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.utils.IFFormLinkHelper;
import com.fr.android.utils.IFLinkManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class IFFormContentUI extends IFBaseContentUI implements CallbackWithCancel<JSONObject> {

    /**
     * Animation length in milliseconds for start(), applied to the parameter UI.
     */
    private static final int DURATION = 500;

    /**
     * Request parameters for the entry and reload calls; a key "sessionID" here makes preLoad4FSID
     * take the dynamic branch. Cleared in release.
     */
    protected Map<String, String> parameters = new HashMap<String, String>();
    /**
     * Last entry response that carried parameter data; doShowParameter rebuilds the parameter UI
     * from it.
     */
    protected JSONObject paraJSON;
    /**
     * Reset to -1 each time preLoad4FSID runs.
     */
    protected int index = -1;
    protected IFForm formUI;
    protected IFViewFlipper viewFlipper;
    /**
     * When true, the next doShowParameter discards the current parameter UI and rebuilds it, then
     * clears the flag.
     */
    protected boolean isDoRefresh;

    /**
     * Widget names handed to doMakeNotificationBubble after each form build; emptied on refresh
     * and release.
     */
    protected List<String> lastWidgets;

    /**
     * Read from "isUseHTML" in entry or cached content data; when true, showContentPaneView shows
     * an IFH5UI instead of formUI.
     */
    private boolean isUseHTML = false;

    /**
     * Read from the "hash5" key and passed to IFH5UI.
     */
    private boolean isHasH5 = false;

    public IFFormContentUI(Context context, String uiTitle, IFBaseViewCacheValue baseViewCacheValue) {
        super(context, uiTitle, baseViewCacheValue);
        // A fixed view ID lets the content UI be found in the hierarchy; the favorites client is
        // created here because doShowCollection needs it.
        this.setId(R.id.fr_content_ui);
        favoriteAPI = new FavoriteApi(context);
    }

    public IFFormContentUI(Context context, String uiTitle) {
        this(context, uiTitle, null);
    }

    protected void preLoad4Url() {
        // Records the server part of url as current before the request, so later getBaseUrl calls
        // target the same server; the response comes back to this class's load, loadFail or
        // loadCancel.
        IFBaseFSConfig.setCurrentUrl(IFContextManager.getServerFromString(url));
        IFNetworkHelper.loadJSONDataAsyncWithWaitDialog(getBaseUrl(), "", "",
                parameters, this, getContext());
    }

    protected void preLoad4FSID() {
        // Chooses how to get entry data, in priority order: a sessionID already in parameters,
        // then cached page data (only while the parameter or page UI is not showing), then offline
        // cache, then a network entry request.
        this.index = -1;
        if (parameters != null && parameters.containsKey("sessionID")) {
            loadJSONWhenDynamic();
        } else if (getCachePageShowData() != null && !isNowPrameterOrPageUI) {
            String oldSessionID = sessionID;
            // Cached page data holds "sessionID" because loadFormContent stamps it in before
            // caching; reusing it skips the network entirely.
            sessionID = getCachePageShowData().optString("sessionID");
            // Moves the resolver registration from the old session ID to the new one, so
            // collection and parameter events for this session keep reaching this view.
            IFActionEventBus.getInstance().newOrReplaceRegistry(oldSessionID, sessionID, actionEventResolver);
            IFContextManager.setCurrentSessionid(sessionID);
            JSONObject content = getCacheContentData();
            if (content != null) {
                isUseHTML = content.optBoolean("isUseHTML");
                isHasH5 = content.optBoolean("hash5");
            }
            initJSSessionID(sessionID);
            // Cached page data is already form content, so it goes straight to the form build,
            // bypassing loadFormViewSuccess and the parameter page.
            loadFormContentSuccess(getCachePageShowData());
        } else if (IFAppConfig.isOffLine) {
            // 离线时从缓存中取数据
            JSONObject cacheContent = getCacheContentData();
            if (cacheContent != null) {
                // Offline, the cached entry data follows the same path as a network response in
                // load, minus the re-cache and session registration.
                changeLayoutState(true);
                loadFormViewSuccess(cacheContent);
            } else {
                IFOnlineManager.showNoOffLine(getContext());
            }
        } else {
            IFNetworkHelper.loadJSONDataAsyncWithWaitDialog(IFBaseFSConfig.getCurrentUrl(), "fs_main", "entry_report",
                    parameters, this, getContext());
        }
    }

    protected void loadJSONWhenDynamic() {
        // Default reaction when parameters already carry a session ID: a red top message, no
        // loading.
        String notLoad = IFResourceUtil.getStringById(R.string.fr_not_load);
        IFUITopMessager.topInfo(myContext, notLoad, Color.RED);
    }

    public void doHyperLinkDynamic(String paras) {
        // Sends the given parameter string for the current session to fr_dialog/parameters_d, then
        // loads content with the same string; a failed first step does nothing.
        Map<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("sessionID", sessionID);
        paraMap.put("__parameters__", paras);
        IFNetworkHelper.loadTextString(getBaseUrl(), "fr_dialog", "parameters_d",
                paraMap, new Callback<String>() {
                    @Override
                    public void load(String data) {
                        loadFormContentWithParas(data);
                    }

                    @Override
                    public void loadFail() {
                    }

                });
    }

    @Override
    public void doRefreshPage() {
        // Clears notification bubbles and releases the session before refetching the entry without
        // a wait dialog; the result goes through loadFromRefresh so an existing parameter UI is
        // reused.
        clearLinkWidgets();
        refreshChangeStateAndReleaseSessionID();
        IFNetworkHelper.loadJSONDataAsync(getBaseUrl(), "fs_main", "entry_report", parameters, new Callback<JSONObject>() {
            @Override
            public void load(JSONObject data) {
                loadFromRefresh(data);
            }

            @Override
            public void loadFail() {
                changeLayoutState(false);
            }
        });
    }

    protected void clearLinkWidgets() {
        if (lastWidgets != null) {
            lastWidgets.clear();
        }
    }

    protected void loadFromRefresh(JSONObject data) {
        // A null response or one holding "exception" only ends the refresh indicator with failure.
        if (data == null || data.has("exception")) {
            this.changeLayoutState(false);
        } else {
            // 刷新后可以直接操作参数，所以，加上个标识，让其走另一个分支
            try {
                // The marker makes startToLoadParameterUI call doSelectOK on the existing
                // parameter UI instead of building a new one.
                data.put("fromrefresh", "true");
            } catch (Exception e) {
                // do nothing
            }

            this.load(data);
        }
    }

    @Override
    public void loadCancel() {
        ((Activity) getContext()).finish();
    }

    protected String getBaseUrl() {
        return IFBaseFSConfig.getCurrentUrl();
    }

    protected String getBaseUrlFromURL() {
        // Strips the query string: for "server/path?op=x", index is 11 and "server/path" is
        // returned. With no "?" or a "?" at position 0, falls back to the base server URL.
        if (IFStringUtils.isNotEmpty(url)) {
            int index = url.indexOf("?");
            if (index > 0) {
                return url.substring(0, index);
            }
        }
        return IFBaseFSConfig.getBaseServerURL();
    }

    @Override
    public void load(JSONObject data) {
        // 获取完数据后就缓存好
        cacheContentData(data);
        changeLayoutState(true);
        loadFormViewSuccess(data);
        // The entry response uses the lowercase key "sessionid"; the session is registered with
        // the online manager after rendering starts.
        IFOnlineManager.getInstance().addSession(data.optString("sessionid"));
    }

    @Override
    public void loadFail() {
        // Network failure for entry data: ends any refresh, then offers a dialog whose button
        // closes the activity.
        changeLayoutState(false);
        loadFormViewFailToFinish();
    }

    protected void loadFormViewFailToFinish() {
        String useOfflineMode = IFResourceUtil.getStringById(R.string.fr_unable_connect_internet_offline_mode);
        String checkConnectionSettings = IFResourceUtil.getStringById(R.string.fr_check_connection_settings);
        // The dialog only appears while the activity runs; outside-app use gets the
        // connection-settings text, in-app use the offline-mode text.
        if (IFContextHelper.isActivityRunning(getContext())) {
            final String s = IFWelcome.isOutAppUsing ? checkConnectionSettings : useOfflineMode;
            IFUIMessager.operation(getContext(), s, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    IFUIMessager.dismiss();
                    ((Activity) getContext()).finish();
                }
            });
        }
    }

    protected void loadFormViewFailNofinish() {
        // Same message choice as loadFormViewFailToFinish, but the button only dismisses the
        // dialog and the activity stays open.
        if (IFContextHelper.isActivityRunning(getContext())) {
            String useOfflineMode = IFResourceUtil.getStringById(R.string.fr_unable_connect_internet_offline_mode);
            String checkConnectionSettings = IFResourceUtil.getStringById(R.string.fr_check_connection_settings);
            final String s = IFWelcome.isOutAppUsing ? checkConnectionSettings : useOfflineMode;
            IFUIMessager.operation(getContext(), s, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    IFUIMessager.dismiss();
                }
            });
        }
    }

    protected void changeLayoutState(boolean loadSuccess) {
        // Acts only while a pull-to-refresh is running: tells the form whether it succeeded and
        // clears the flag, so later calls in the same load are no-ops.
        if (IFContextManager.isDoingRefresh()) {
            if (formUI != null) {
                formUI.notifyRefreshEnd(loadSuccess);
            }
            IFContextManager.setDoingRefresh(false);
        }
    }

    protected void loadFormViewSuccess(JSONObject data) {
        if (data != null) {
            paraJSON = data;
            // The old ID is kept so the event registry entry can be replaced rather than
            // duplicated.
            String oldSessionID = sessionID;
            sessionID = data.optString("sessionid");
            IFActionEventBus.getInstance().newOrReplaceRegistry(oldSessionID, sessionID, actionEventResolver);
            IFContextManager.setCurrentSessionid(sessionID);
            initJSSessionID(sessionID);

            // A parameter page counts only when the "parameter" key exists and "isShowWindow" is
            // true; without "parameter", isShowWindow is ignored.
            this.hasParameterPage = data.has("parameter") ? data.optBoolean("isShowWindow") : false;
            setHasParameterUI(hasParameterPage);

            isUseHTML = data.optBoolean("isUseHTML");
            isHasH5 = data.optBoolean("hash5");
            // HTML5 takes precedence over the parameter page; otherwise the parameter page comes
            // before fetching content.
            if (isUseHtml5()) {
                showContentPaneView();
            } else if (hasParameterPage) {
                cacheParaJSON(this.paraJSON);
                startToLoadParameterUI(data);
            } else {
                loadFormContent();
            }
        }
    }

    protected void startToLoadParameterUI(JSONObject data) {
        // On a refresh with an existing parameter UI, its current values are resubmitted without
        // rebuilding.
        boolean fromRefresh = data.optBoolean("fromrefresh");
        if (fromRefresh && parameterUI != null) {
            // 刷新后可以直接操作控件获得参数，所以不必初始化界面
            this.parameterUI.doSelectOK();
        } else {
            this.justInitParameterUI(data);
            toShowParameter(data);
        }
        // Runs on both branches, after the parameter UI exists, so the global object and
        // doAfterInitial always see the current instance.
        this.initGlobalobjectParameterUI();
        if (this.parameterUI != null) {
            this.parameterUI.doAfterInitial();
        }
    }

    protected void toShowParameter(JSONObject data) {
        // Without "delay", invalid parameters show the editor and doSelectOK is still called; with
        // "delay", only the editor is shown and the user must confirm.
        boolean delay = data.optBoolean("delay");
        if (!delay) {
            if (!this.parameterUI.checkValid()) {
                showParaEditView();
            }
            // 如果是延迟展现则不需要刷新了
            this.parameterUI.doSelectOK();
        } else {
            showParaEditView();
        }
    }

    protected void justInitParameterUI(JSONObject data) {
        // Pads always build a new parameter UI; phones reuse the one held in the view cache when
        // present, else build one.
        if (IFDeviceUtils.isPad()) {
            parameterUI = new IFParameterUI4Pad(getContext(), jsCx, parentScope, data, getBaseUrl(), IFReportShowType.VIEW, getEntryID());
        } else if (baseViewCacheValue != null && baseViewCacheValue.getParameterUI() != null) {
            parameterUI = baseViewCacheValue.getParameterUI();
        } else {
            parameterUI = new IFParameterUI4Phone(getContext(), jsCx, parentScope, data, getBaseUrl(), IFReportShowType.VIEW, getEntryID());
        }
        parameterUI.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Listeners are always rebound, so a reused cached instance reports to this content UI.
        this.initParameterUIListeners();
        // Removes the previous content; the caller decides when the parameter UI is added.
        root.removeAllViews();
    }

    private void initParameterUIListeners() {
        parameterUI.setOnOKListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offline, confirming parameters renders cached show-value data instead of
                // contacting the server.
                if (IFAppConfig.isOffLine) {
                    doWhenOffline();
                    return;
                }

                if (IFDeviceUtils.isPad()) {
                    // On pads the in-parameter-UI flag is cleared before submitting.
                    IFContextManager.setInParaUI(false);
                }

                // Valid values go to doLoadWithPara; otherwise an error dialog shows the parameter
                // UI's own message.
                if (parameterUI.checkValid()) {
                    doLoadWithPara();
                } else {
                    String parameterIncorrect = IFResourceUtil.getStringById(R.string.fr_parameter_incorrect);
                    IFUIMessager.error(getContext(), parameterIncorrect, parameterUI.getErrorMsg());
                }
            }
        });

        parameterUI.setOnCancelListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                doWhenParameterUICancel();
            }
        });
    }

    /**
     * 执行相应的缓动效果
     */
    protected void start(Effectstype eType) {
        BaseEffects animator = eType.getAnimator();
        // Runs the chosen effect on the parameter UI for DURATION ms.
        animator.setDuration(DURATION);
        animator.start(parameterUI);
    }

    protected void loadFormContent() {
        // Offline, cached show-value data is rendered directly; with none cached, the refresh ends
        // as failed and the offline notice is shown.
        if (IFAppConfig.isOffLine) {
            JSONObject showValue = getShowValueJSON2OffLine();
            if (showValue != null) {
                changeLayoutState(true);
                loadFormContentSuccess(showValue);
            } else {
                changeLayoutState(false);
                IFOnlineManager.showNoOffLine(getContext());
            }
        } else {
            IFNetworkHelper.loadJSONDataAsyncWithWaitDialog(getBaseUrl(),
                    getFormContentOp(), getFormContentCmd(), getFormMap(),
                    new CallbackWithCancel<JSONObject>() {
                        @Override
                        public void load(JSONObject data) {
                            try {
                                // Stamping the session ID into the response before caching lets
                                // preLoad4FSID restore the session from cached page data.
                                data.put("sessionID", sessionID);
                            } catch (JSONException e) {
                                // doNothing
                            }
                            cacheShowValueData(data);
                            changeLayoutState(true);
                            loadFormContentSuccess(data);
                        }

                        @Override
                        public void loadCancel() {

                        }

                        @Override
                        public void loadFail() {
                            changeLayoutState(false);
                        }
                    }, getContext());
        }
    }

    protected void loadFormContentSuccess(JSONObject data) {
        // Caches and indexes the page data, then builds the form variant for the device and
        // orientation, attaches it and fires init events.
        this.cachePageData(data);
        this.initContentListeners(data);
        IFLoginInfo.cacheEntryInfoShowValueJSON(getEntryID(), data);
        int showWidth = getShowWidth();
        int showHeight = getShowHeight();
        int screenHeight = IFDeviceUtils.getScreenHeight(getContext());
        // The entry ID is converted to a string for the table lookup.
        int entryinfoid = IFLoginInfo.getEntryInfoIdInTable(getEntryID() + "");
        // The form starts with a favorite state only when a node is set and marked favorite.
        boolean favorite = node != null && node.isFavorite();
        if (IFDeviceUtils.isPad()) {
            formUI = new IFForm4Pad(getContext(), jsCx, parentScope, uiTitle, data, sessionID, favorite, entryinfoid, showWidth, showHeight);
            formUI.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            // Landscape phones get the horizontal form, sized with the full screen height instead
            // of getShowHeight.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                formUI = new IFForm4PhoneHorizontal(getContext(), jsCx, parentScope, uiTitle, data, sessionID, favorite, hasParameterPage, false,
                        entryinfoid, showWidth,
                        screenHeight);
            } else {
                formUI = new IFForm4Phone(getContext(), jsCx, parentScope, uiTitle, data, sessionID, favorite, entryinfoid, showWidth, showHeight);
            }
        }
        // The same publish as doShowOrHideFilterButton, sent with whether a parameter page exists.
        IFActionEventBus.getInstance().publish(sessionID, 9, 2,
                hasParameterPage);
        IFJSWebUtils.setCurrentJSForm(formUI);
        showContentPaneView();
        if (formObject != null) {
            formObject.setForm(formUI);
        }
        if (lastWidgets != null) {
            // Rebuilt forms get bubbles for the remembered widgets.
            formUI.doMakeNotificationBubble(lastWidgets);
        }

        // "afterinit" fires only when the form is not being rebuilt for an orientation change;
        // later loads fire it again.
        if (!isChangingOrientation) {
            this.fireEvent("afterinit");
        }
        isChangingOrientation = false;
        // Both hooks are empty here and run last, once formUI is attached.
        checkPull2Refresh();
        // 初始化按钮
        initOperator();
    }

    @Override
    protected void fireEvent(String fireEventName) {
        if (formUI != null) {
            // Events are forwarded only once a form exists; before that they are dropped.
            formUI.fireEventAfterInit(fireEventName);
        }
    }

    protected void initContentListeners(JSONObject data) {
        // The array is created once and never reset here, so each content load appends to the
        // listeners already collected.
        if (contentListeners == null) {
            contentListeners = new JSONArray();
        }
        // Walks items[i].el.items[j].listeners[*]: two items whose el holds one widget with two
        // listeners each give four entries. Entries without "el", widgets or listeners are
        // skipped.
        JSONArray reports = data.optJSONArray("items");
        int size = reports == null ? 0 : reports.length();
        for (int i = 0; i < size; i++) {
            JSONObject el = reports.optJSONObject(i).optJSONObject("el");
            if (el != null) {
                JSONArray items = el.optJSONArray("items");
                if (items != null) {
                    for (int j = 0; j < items.length(); j++) {
                        if (items.optJSONObject(j) != null) {
                            JSONArray listers = items.optJSONObject(j).optJSONArray("listeners");
                            if (listers != null) {
                                for (int nl = 0; nl < listers.length(); nl++) {
                                    contentListeners.put(listers.optJSONObject(nl));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 初始化按钮
     */
    protected void initOperator() {
        // do nothing
    }

    protected void doShowParameter() {
        if (hasParameterPage) {
            // After a refresh, the parameter UI is rebuilt from paraJSON instead of reusing the
            // old one.
            if (isDoRefresh) {
                this.parameterUI = null;
                isDoRefresh = false;
            }
            if (parameterUI == null) {
                this.initParaEditView(this.paraJSON);
            }
            showParaEditView();
        } else {
            // Without a parameter page, a short toast (1000 ms) replaces the editor.
            IFUIMessager.toast(myContext, IFResourceUtil.getStringById(R.string.fr_no_parameter_interface), 1000);
        }
    }

    @Override
    protected void showContentPaneView() {

        // With no root, as after release, nothing changes, including the page/parameter flag.
        if (root != null) {

            root.removeAllViews();

            if (isUseHtml5()) {
                // A new HTML5 view is built on each call from the current url and parameters.
                h5UI = new IFH5UI(getContext(), node, uiTitle, url, parameters, isHasH5());
                h5UI.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                root.addView(h5UI);
            } else {
                root.addView(formUI);
            }

            // Clearing the flag lets preLoad4FSID take its cached-page branch again.
            isNowPrameterOrPageUI = false;
        }

    }

    public boolean isHasH5() {
        return isHasH5;
    }

    @Override
    public boolean isUseHtml5() {
        return isUseHTML;
    }

    public void removeParameterUI() {
        // Removes only the parameter view, leaving any content view in root.
        if (parameterUI != null && root != null) {
            root.removeView(parameterUI);
        }
    }

    public IFParameterUI getParameterUI() {
        return parameterUI;
    }

    @Override
    protected void showParaEditView() {
        if (parameterUI != null) {
            // The flag is set even when no parameter UI exists, so preLoad4FSID will then skip its
            // cached-page branch.
            root.removeAllViews();
            root.addView(parameterUI);
        }
        isNowPrameterOrPageUI = true;
    }

    protected void initParaEditView(JSONObject data) {
        // Unlike justInitParameterUI, always builds a fresh instance and never reuses the cached
        // one, and it runs initGlobalobjectParameterUI itself.
        if (IFDeviceUtils.isPad()) {
            parameterUI = new IFParameterUI4Pad(getContext(), jsCx, parentScope, data, getBaseUrl(), IFReportShowType.VIEW, getEntryID());
        } else {
            parameterUI = new IFParameterUI4Phone(getContext(), jsCx, parentScope, data, getBaseUrl(), IFReportShowType.VIEW, getEntryID());
        }
        parameterUI.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        this.initParameterUIListeners();

        root.removeAllViews();
        this.initGlobalobjectParameterUI();
    }

    private FavoriteApi favoriteAPI;

    public void doShowCollection() {
        // Toggles the favorite state of the entry found by node ID in local history; needs both a
        // node and a built form.
        if (node != null && formUI != null) {
            final IFEntryNode temp = IFLocalHistory.findNodeWithID(node.getId());
            if (temp != null) {
                if (temp.isFavorite()) {
                    favoriteAPI.doUnfavorite(temp, new FavoriteApi.Callback() {
                        @Override
                        public void onSuccess(int favoriteId) {
                            // On success the returned favorite ID is stored and an event with the
                            // new state (false here) is published; the collections flag makes that
                            // list reload. Failures change nothing.
                            temp.setFavoriteid(favoriteId);
                            IFActionEventBus.getInstance().publish(sessionID, 8, 6,
                                    false);
                            IFFragment4Collections.collectionsChange = true;
                        }

                        @Override
                        public void onFailed() {
                        }
                    });
                } else {
                    favoriteAPI.doFavorite(temp, new FavoriteApi.Callback() {
                        @Override
                        public void onSuccess(int favoriteId) {
                            // Same as the unfavorite path, but published with true.
                            temp.setFavoriteid(favoriteId);
                            IFActionEventBus.getInstance().publish(sessionID, 8, 6,
                                    true);
                            IFFragment4Collections.collectionsChange = true;
                        }

                        @Override
                        public void onFailed() {
                        }
                    });
                }
            }
        }
    }

    public void resetWithBaseCacheValue() {
        // Restores parameter-page state from the view cache: an existing parameter UI only gets
        // its listeners rebound, otherwise one is built from the cached JSON.
        if (baseViewCacheValue != null) {
            this.hasParameterPage = baseViewCacheValue.isHasParameterUI();
            if (hasParameterPage) {
                this.paraJSON = baseViewCacheValue.getParaJSON();
                if (parameterUI != null) {
                    initParameterUIListeners();
                } else {
                    this.justInitParameterUI(paraJSON);
                }
                this.initGlobalobjectParameterUI();
            }
            // Published even without a parameter page, so the button state always matches.
            this.doShowOrHideFilterButton(hasParameterPage);
        }
    }

    protected void doShowOrHideFilterButton(boolean filter) {
        IFActionEventBus.getInstance().publish(sessionID,
                9,
                2, filter);
    }

    protected int getShowWidth() {
        // Screen width minus the border padding on both sides: a 1080 px screen with 16 px padding
        // gives 1080 - 32 = 1048.
        int padding = IFDeviceUtils.getDimensionPx(getContext(), R.dimen.layout_border_padding) * 2;
        return IFDeviceUtils.getScreenWidth(getContext()) - padding;
    }

    protected int getShowHeight() {
        return IFDeviceUtils.getFormShowHeight(this.getContext());
    }

    protected void checkPull2Refresh() {
    }

    protected void doWhenOffline() {
        // The offline counterpart of doLoadWithPara: renders the cached show value without sending
        // the chosen parameters.
        JSONObject showValue = getShowValueJSON2OffLine();
        if (showValue != null) {
            changeLayoutState(true);
            loadFormContentWithParasSuccess(showValue);
        } else {
            changeLayoutState(false);
            IFOnlineManager.showNoOffLine(getContext());
        }
    }

    @Override
    public void onFragmentReturn(String fragTag) {
        if (formUI != null) {
            formUI.onFragReturn(fragTag);
        }
    }

    @Override
    protected void onFragParaReturn(int widgetIndex, String value, String realValue) {
        if (parameterUI != null) {
            parameterUI.getEditorResult(widgetIndex, value, realValue);
        }
    }

    @Override
    protected void doBackContentFromEdit(int requestCode, int resultCode, Intent data) {
        // Code 20 returns from the parameter editor: OK reloads content with the "result" string,
        // anything else finishes the activity on phones only.
        if (requestCode == 20) {
            if (resultCode == Activity.RESULT_OK) {
                this.loadFormContentWithParas(data.getStringExtra("result"));
            } else {
                if (!IFDeviceUtils.isPad() && myContext != null) {
                    ((Activity) myContext).finish();
                }
                IFLogger.info("Result been cancelled");
            }
        } else {
            // Any other request code forwards the value pair to the form for that code; a null
            // intent is ignored.
            if (data != null) {
                formUI.getResult(requestCode, data.getStringExtra("value"),
                        data.getStringExtra("realValue"));
            }
        }
    }

    protected void loadFormContentWithParasSuccess(JSONObject data) {
        loadFormContentSuccess(data);
    }

    @Override
    protected void doWhenParameterUICancel() {
        // With no form built yet, cancelling parameters leaves nothing to show, so the activity
        // closes.
        if (formUI == null) {
            ((Activity) myContext).finish();
        } else {
            // 表单取消时需要根据屏幕方向修改布局
            int orientation = this.getResources().getConfiguration().orientation;
            // If the screen orientation no longer matches the form's, the form is rebuilt from the
            // cached page JSON: a form built in portrait now shown in landscape reports
            // isOrientationPortrait true and is rebuilt.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (!formUI.isOrientationPortrait()) {
                    loadFormContentWithParasSuccess(baseViewCacheValue.getPageJSON());
                    return;
                }
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (formUI.isOrientationPortrait()) {
                    loadFormContentWithParasSuccess(baseViewCacheValue.getPageJSON());
                    return;
                }
            }

            // Orientation matches, so the existing form is shown again.
            showContentPaneView();
        }
    }

    protected void doLoadWithPara() {
        // A local map that shadows the parameters field, so entry parameters stay unchanged.
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("__parameters__", parameterUI.getResultObject().toString());
        parameters.put("sessionID", sessionID);
        // Two steps: parameters go to fr_dialog/parameters_d for this session, then content loads
        // with the same values. The text response is not read.
        IFNetworkHelper.loadTextString(getBaseUrl(),
                "fr_dialog", "parameters_d",
                parameters, new Callback<String>() {

                    @Override
                    public void load(String data) {
                        changeLayoutState(true);
                        loadFormContentWithParas(parameterUI.getResultObject()
                                .toString());
                    }

                    @Override
                    public void loadFail() {
                        changeLayoutState(false);
                    }
                });
    }

    protected void loadFormContentWithParas(String result) {
        // Unlike loadFormContent, the response is not cached and changeLayoutState is not called
        // on success.
        IFNetworkHelper.loadJSONDataAsyncWithWaitDialog(getBaseUrl(),
                getFormContentOp(), getFormContentCmd(),
                getFormMapWithParas(result), new Callback<JSONObject>() {
                    @Override
                    public void load(JSONObject data) {
                        try {
                            // The session ID is added to the content data, as in loadFormContent.
                            data.put("sessionID", sessionID);
                        } catch (JSONException e) {
                            // do nothing
                        }
                        loadFormContentWithParasSuccess(data);
                    }

                    @Override
                    public void loadFail() {
                        changeLayoutState(false);
                    }

                }, getContext());
    }

    protected String getFormContentOp() {
        // Overridable op and cmd for the content request.
        return "fr_form";
    }

    protected String getFormContentCmd() {
        return "load_content";
    }

    protected Map<String, String> getFormMap() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("sessionID", sessionID);
        return map;
    }

    protected Map<String, String> getFormMapWithParas(String result) {
        Map<String, String> paras = new HashMap<String, String>();
        paras.put("sessionID", sessionID);
        paras.put("__parameters__", result);
        return paras;
    }

    public List<String> getLastWidgets() {
        return lastWidgets;
    }

    public void setLastWidgets(List<String> widgets) {
        this.lastWidgets = widgets;
    }

    @Override
    public void reload() {
        // Drops the current session everywhere before requesting a new one.
        IFAppManager.releaseSessionID(sessionID);
        IFOnlineManager.getInstance().removeSession(sessionID);
        if (IFAppConfig.isOffLine) {
            IFOnlineManager.showNoOffLine(getContext());
        } else {
            // With an entry node the entry is refetched; without one the URL path in preLoad4Url
            // is used.
            if (node != null) {
                IFNetworkHelper.loadJSONDataAsyncWithWaitDialog(IFBaseFSConfig.getCurrentUrl(), "fs_main",
                        "entry_report", parameters, this, getContext());
            } else {
                preLoad4Url();
            }
        }
    }

    @Override
    public void dbCommit(Object nativeObject) {
        if (IFAppConfig.isOffLine) {
            IFUIMessager.info(getContext(), IFResourceUtil.getStringById(R.string.fr_not_available_offline_state));
        } else if (formUI != null) {
            Map<String, String> parameters = new HashMap<String, String>();
            JSONObject para = new JSONObject();
            try {
                // Converts the JavaScript object to JSON and adds the session; a conversion
                // failure is logged and the request still goes out.
                IFMozillaJSUtils.initNativeObject2JSON(nativeObject, para);
                para.put("sessionID", sessionID);
            } catch (Exception e) {
                IFLogger.error("error in 2 json");
            }
            IFFormLinkHelper helper = IFLinkManager.getHelper(sessionID);
            if (helper != null) {
                // The link helper for this session gets the submitted parameters too.
                helper.updateParameters(para);
            }
            parameters.put("__parameters__", para.toString());
            IFNetworkHelper.loadJSONDataAsync(getBaseUrl(), "dbcommit", "", parameters, new Callback<JSONObject>() {
                @Override
                public void load(JSONObject data) {
                    if (data != null) {
                        // The server's callback script is unescaped and run through fireAction.
                        fireAction(IFNetworkHelper.replaceBackSpecialSymbol(data.optString("callback")));
                    }
                }

                @Override
                public void loadFail() {
                    IFLogger.error("Error in IFReportContentUI.dbCommit(): ");
                }

            });
        }
    }

    public void release() {
        if (formUI != null) {
            // The form is released before views are removed and references nulled; afterwards root
            // is null, so showContentPaneView does nothing.
            formUI.release();
        }
        removeAllViews();
        formUI = null;
        parameterUI = null;
        root = null;
        viewFlipper = null;
        if (parameters != null) {
            parameters.clear();
        }
        if (lastWidgets != null) {
            lastWidgets.clear();
        }
        myContext = null;
        jsCx = null;
        parentScope = null;
        // Unregisters the resolver and frees the session on the server and in the online manager.
        IFActionEventBus.getInstance().removeRegistry(sessionID);
        IFAppManager.releaseSessionID(sessionID);
        IFOnlineManager.getInstance().removeSession(sessionID);
    }

    public void doWhenDestroy() {
        // Only removes the online session; the event registration and session release are left to
        // release.
        IFOnlineManager.getInstance().removeSession(sessionID);
    }

    /**
     * Registered per session through newOrReplaceRegistry. Type 7 events for target 8 toggle the
     * favorite, and for target 9 show the parameter page; anything else is ignored.
     */
    protected IFActionEventResolver actionEventResolver = new IFActionEventResolver() {

        @Override
        public void resolve(IFActionEvent event) {
            switch (event.target) {
                case 8:
                    if (event.type == 7) {
                        doShowCollection();
                    }
                    break;
                case 9:
                    if (event.type == 7) {
                        doShowParameter();
                    }
                    break;
            }
        }
    };

    @Override
    public IFBaseWidget getWidgetByName(String widgetName) {
        // Returns null until a form has been built.
        return formUI != null ? formUI.getWidgetByName(widgetName) : null;
    }

}
