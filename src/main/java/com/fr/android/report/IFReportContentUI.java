/*
 * Drives one report screen. A preLoad method asks the server for the report, and load reads the
 * answer into the session ID, sheets and flags. It then shows the HTML5 view, the parameter panel
 * or the first page. loadPage fetches later pages and hands them to loadReportComplete, which
 * subclasses implement to build the view. The session ID ties together the action bus
 * registration, the script scope, the online session list and every page request, so it must be
 * set before a page is requested. Page and sheet counters change only after a page request
 * succeeds, and release drops the session's registrations when the screen ends.
 */
package com.fr.android.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.FrameLayout;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.base.IFBaseContentUI;
import com.fr.android.base.IFBaseWidget;
import com.fr.android.base.IFWriteDataNode;
import com.fr.android.effects.BaseEffects;
import com.fr.android.effects.Effectstype;
import com.fr.android.ifbase.IFContextHelper;
import com.fr.android.ifbase.IFMozillaJSUtils;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUIMessager;
import com.fr.android.message.IFUITopMessager;
import com.fr.android.parameter.ui.action.IFActionEvent;
import com.fr.android.parameter.ui.action.IFActionEventBus;
import com.fr.android.parameter.ui.action.IFActionEventResolver;
import com.fr.android.platform.data.IFLocalHistory;
import com.fr.android.platform.data.api.FavoriteApi;
import com.fr.android.platform.data.bean.IFEntryNode;
import com.fr.android.platform.utils.IFAppManager;
import com.fr.android.platform.utils.IFContextManager;
import com.fr.android.platform.utils.IFNodeType;
import com.fr.android.platform.utils.IFOnlineManager;
import com.fr.android.platform.utils.http.Callback;
import com.fr.android.platform.utils.http.CallbackWithCancel;
import com.fr.android.platform.utils.http.IFNetworkHelper;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFReportShowType;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.utils.IFHyperLinkDynamicHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The controller of a report (.cpt) screen. It asks the report server for the report (by entry:
 * op=fs_main, cmd=entry_report, id; by URL: the URL itself), which answers the session
 * ("sessionid"), the sheets ([{name, pages}]), the parameter panel ("parameter", "isShowWindow",
 * "delay") and, for a report without a panel shown first, page 1. Pages come from op=fr_view,
 * cmd=page_content (sessionID, reportIndex = sheet, pn = page of the sheet) with: pageContent (the
 * cells), currentPageIndex, reportTotalPage, sheetTotalPage, sheets.
 * <p>
 * It keeps the page and sheet counters, builds the page view (subclasses: phone or pad, view or
 * fill-in) and acts on the action bus of its session: 5/6/7 page up/turn/down, 8 collect, 9 filter.
 */
public abstract class IFReportContentUI extends IFBaseContentUI
        implements CallbackWithCancel<JSONObject>, IFSwipeListener, IFHyperLinkDynamicHandler {

    public static final String OP_VIEW = "fr_view";
    public static final String CMD_PAGE = "page_content";
    /**
     * Length in milliseconds of the panel's slide animation in start.
     */
    private static final int DURATION = 500;

    protected Map<String, String> parameters;
    protected IFReportUI reportUI;
    /**
     * totalPages and currentPageIndex are 1-based and start at a single page. reportSheetIndex is
     * 0-based.
     */
    protected int totalPages = 1;
    protected int currentPageIndex = 1;
    protected int reportSheetIndex = 0;
    protected String[] sheets;
    /**
     * Holds one page count per entry of sheets, in the same order. readSheets replaces the whole
     * list.
     */
    protected List<Integer> sheetTotalPageList = new ArrayList<Integer>();
    protected String writeData;
    protected boolean hasSubmitButton;
    protected boolean unloadCheck;
    protected float currentScaleWidth;
    protected float currentScaleHeight;
    protected JSONObject entryJSON;
    protected boolean isUseHTML;
    protected boolean isHasH5;
    /**
     * Holds the last server exception text. When it is empty, getErrorInfo falls back to the
     * generic not-loaded message.
     */
    private String errorInfo = "";
    private FavoriteApi favoriteApi;

    /**
     * Presses of this report's bars (published under its session).
     */
    protected IFActionEventResolver actionEventResolver = new IFActionEventResolver() {
        @Override
        public void resolve(IFActionEvent event) {
            // Only perform events act here. This class itself publishes visibility and state
            // events on the same targets for the bars.
            if (event.type != IFActionEvent.TYPE_PERFORM) {
                return;
            }
            // gotoLastPage steps back one page; it does not jump to the final page.
            switch (event.target) {
                case 5:
                    gotoLastPage();
                    break;
                case 6:
                    showPageTurn();
                    break;
                case 7:
                    gotoNextPage();
                    break;
                case 8:
                    doShowCollection();
                    break;
                case 9:
                    filter();
                    break;
                default:
                    break;
            }
        }
    };

    public IFReportContentUI(Context context, String uiTitle) {
        this(context, uiTitle, null);
    }

    public IFReportContentUI(Context context, String uiTitle, IFBaseViewCacheValue cacheValue) {
        super(context, uiTitle, cacheValue);
        setId(R.id.fr_content_ui);
        // Created once per controller and used by every collect toggle.
        favoriteApi = new FavoriteApi(context);
    }

    // ------------------------------------------------------------------ loading

    /**
     * Asks for the report of the entry node (op=fs_main, cmd=entry_report).
     */
    protected void preLoad4FSID() {
        Map<String, String> params = new HashMap<String, String>();
        // Caller parameters are copied first, so the entry's id overrides any "id" among them.
        if (parameters != null) {
            params.putAll(parameters);
        }
        if (node != null) {
            params.put("id", node.getId());
        }
        IFNetworkHelper.loadJSONDataAsyncWithWaitDialog(getBaseUrl(), "fs_main", "entry_report", params, this, getContext());
    }

    /**
     * Asks for the report at url (the URL as it is, with the parameters).
     */
    protected void preLoad4Url() {
        // The server part of url is recorded as the current address before the request is sent.
        IFBaseFSConfig.setCurrentUrl(IFContextManager.getServerFromString(url));
        IFNetworkHelper.loadJSONDataAsyncWithWaitDialog(url, null, null, parameters, this, getContext());
    }

    /**
     * Opens a page of a session that already exists (a hyperlink that carries its sessionID).
     */
    protected void loadJSONWhenDynamic() {
        // Unlike loadPage, no session or page keys are added here. Whatever parameters holds is
        // sent as it is.
        IFNetworkHelper.loadJSONDataAsyncWithWaitDialog(getBaseUrl(), OP_VIEW, CMD_PAGE, parameters, this, getContext());
    }

    /**
     * The report's answer: a failure, the session with its parameter panel, or page 1.
     */
    @Override
    public void load(JSONObject data) {
        // changeLayoutState ends any running refresh whatever the outcome, so a refresh spinner
        // stops on failure too.
        changeLayoutState(data != null && !data.has("exception"));
        if (data == null || data.has("exception")) {
            // A null answer leaves errorInfo empty, so loadFail shows the generic message.
            errorInfo = data == null ? "" : data.optString("exception");
            loadFail();
            return;
        }
        entryJSON = data;
        // The server may spell the key either way. With neither key present, the current session
        // ID is kept.
        String newSession = data.has("sessionid") ? data.optString("sessionid") : data.optString("sessionID");
        if (IFStringUtils.isEmpty(newSession)) {
            newSession = sessionID;
        }
        IFOnlineManager.getInstance().addSession(newSession);
        initJSSessionID(newSession);
        readSheets(data);
        isUseHTML = data.optBoolean("isUseHTML");
        isHasH5 = data.optBoolean("hash5");
        // A panel counts only when "parameter" is present and "isShowWindow" is not false. A
        // missing isShowWindow counts as true.
        hasParameterPage = data.has("parameter") && data.optBoolean("isShowWindow", true);
        setHasParameterUI(hasParameterPage);
        // The branches are exclusive and ordered. HTML5 wins over the panel, the panel over an
        // inline page, and page 1 of sheet 0 is requested only when none of them applies.
        if (isUseHtml5()) {
            this.sessionID = newSession;
            showContentPaneView();
        } else if (hasParameterPage) {
            String oldSessionID = this.sessionID;
            this.sessionID = newSession;
            // The resolver moves from the old session's registration to the new one, so bar
            // presses published under the new ID reach this controller.
            IFActionEventBus.getInstance().newOrReplaceRegistry(oldSessionID, this.sessionID, actionEventResolver);
            IFContextManager.setCurrentSessionid(this.sessionID);
            cacheParaJSON(data);
            startToLoadParameterUI(data);
        } else if (data.has("pageContent")) {
            // Page 1 came inline with the answer, and reportTotalPage defaults to 1 when absent.
            // The new session is passed to loadReportComplete rather than stored here.
            totalPages = data.optInt("reportTotalPage", 1);
            loadReportComplete(data, newSession);
        } else {
            this.sessionID = newSession;
            // The session must be stored first, because loadPage sends this.sessionID.
            loadPage(0, 1);
        }
    }

    private void readSheets(JSONObject data) {
        JSONArray array = data.optJSONArray("sheets");
        // A missing or empty array leaves the previous sheets and page counts untouched.
        if (array == null || array.length() == 0) {
            return;
        }
        sheets = new String[array.length()];
        sheetTotalPageList = new ArrayList<Integer>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject sheet = array.optJSONObject(i);
            // Entries may be plain strings or objects. "Sheet1" gives the name Sheet1 with 1 page,
            // and {"name":"A","pages":3} gives A with 3 pages.
            sheets[i] = sheet == null ? array.optString(i) : sheet.optString("name");
            sheetTotalPageList.add(sheet == null ? 1 : sheet.optInt("pages", 1));
        }
    }

    @Override
    public void loadFail() {
        // The error is shown only while the activity is still running.
        if (IFContextHelper.isActivityRunning(myContext)) {
            IFUIMessager.error(myContext, getErrorInfo());
        }
    }

    @Override
    public void loadCancel() {
        IFUITopMessager.topInfo(myContext, IFResourceUtil.getStringById(R.string.fr_cancel_loading), IFUIConstants.TEXT_COLOR_BLUE);
    }

    public String getErrorInfo() {
        if (IFStringUtils.isNotEmpty(errorInfo)) {
            return errorInfo;
        }
        return IFResourceUtil.getStringById(R.string.fr_not_load) + "\n" + IFResourceUtil.getStringById(R.string.fr_check_connection_settings);
    }

    /**
     * After a refresh: the report again, with the parameters kept when there is a panel.
     */
    protected void loadFromRefresh(JSONObject data) {
        if (data != null) {
            try {
                // The flag makes startToLoadParameterUI submit the existing panel's values again
                // instead of building a new panel. If the put fails, it is logged and the data
                // loads without the flag.
                data.put(FROM_REFRESH, true);
            } catch (Exception e) {
                IFLogger.error(e.getMessage());
            }
        }
        load(data);
    }

    /**
     * Page pageIndex (1-based) of sheet sheetIndex of this session.
     */
    protected void loadPage(final int sheetIndex, final int pageIndex) {
        Map<String, String> params = new HashMap<String, String>();
        // The sheet is 0-based and pn is 1-based. For example, loadPage(1, 3) asks for the third
        // page of the second sheet.
        params.put("sessionID", sessionID);
        params.put("reportIndex", String.valueOf(sheetIndex));
        params.put("pn", String.valueOf(pageIndex));
        IFNetworkHelper.loadJSONDataAsyncWithWaitDialog(getBaseUrl(), OP_VIEW, CMD_PAGE, params, new Callback<JSONObject>() {
            @Override
            public void load(JSONObject data) {
                if (data == null || data.has("exception")) {
                    errorInfo = data == null ? "" : data.optString("exception");
                    IFUIMessager.error(myContext, getErrorInfo());
                    return;
                }
                // The counters change only on success, so a failed request leaves navigation where
                // it was.
                reportSheetIndex = sheetIndex;
                currentPageIndex = pageIndex;
                // A missing or zero reportTotalPage keeps the previous total.
                if (data.optInt("reportTotalPage") > 0) {
                    totalPages = data.optInt("reportTotalPage");
                }
                loadReportComplete(data, sessionID);
            }

            @Override
            public void loadFail() {
                IFUIMessager.error(myContext, getErrorInfo());
            }
        }, getContext());
    }

    protected abstract void loadReportComplete(JSONObject pageData, String sessionID);

    // ------------------------------------------------------------------ parameters

    public abstract void justInitParameterUI(JSONObject data);

    /**
     * Builds the panel (or, on a refresh, sends its values again for the same sheet and page).
     */
    public void startToLoadParameterUI(JSONObject data) {
        // On a refresh with an existing panel, the panel is pointed at the current sheet and page
        // and submits again, so the refresh lands on the same page.
        boolean fromRefresh = data.optBoolean(FROM_REFRESH);
        if (fromRefresh && parameterUI != null) {
            parameterUI.setReportRefreshIndex(reportSheetIndex, currentPageIndex);
            parameterUI.doSelectOK();
        } else {
            justInitParameterUI(data);
            toshowParameter(data);
        }
        // This runs on both paths, after the panel exists.
        initGlobalobjectParameterUI();
        if (parameterUI != null) {
            parameterUI.doAfterInitial();
        }
    }

    /**
     * Without "delay" the report is shown with the panel's values at once (the panel only when
     * they are not valid); with "delay" the panel is shown and waits for OK.
     */
    protected void toshowParameter(JSONObject data) {
        if (!data.optBoolean("delay")) {
            // With no delay, the values are submitted right away. Invalid values also bring up the
            // panel, but doSelectOK still runs afterwards.
            if (!parameterUI.checkValid()) {
                showParaEditView();
            }
            parameterUI.doSelectOK();
        } else {
            showParaEditView();
        }
    }

    /**
     * Puts the panel over the report.
     */
    @Override
    protected void showParaEditView() {
        if (parameterUI == null) {
            return;
        }
        // Detaching the panel from any earlier parent lets it be added again, for example when
        // filter opens it a second time. Android's addView throws for a child that still has a
        // parent.
        if (parameterUI.getParent() != null) {
            ((android.view.ViewGroup) parameterUI.getParent()).removeView(parameterUI);
        }
        addView(parameterUI, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Both this flag and the global in-panel flag are set here, and doWhenParameterUICancel
        // clears both.
        isNowPrameterOrPageUI = true;
        IFContextManager.setInParaUI(true);
    }

    /**
     * The filter action: shows the panel again, or says there is none.
     */
    protected void filter() {
        if (parameterUI != null) {
            showParaEditView();
            // Slides the panel in from the bottom over DURATION milliseconds.
            start(Effectstype.SlideBottom);
        } else {
            IFUIMessager.toast(myContext, IFResourceUtil.getStringById(R.string.fr_no_parameter_interface), 300);
        }
    }

    /**
     * Cancelling the panel: back to the pages shown before; with none, leave.
     */
    @Override
    protected void doWhenParameterUICancel() {
        isNowPrameterOrPageUI = false;
        IFContextManager.setInParaUI(false);
        if (parameterUI != null) {
            removeView(parameterUI);
        }
        // With no page built yet, there is nothing behind the panel, so cancelling it closes the
        // screen.
        if (reportUI == null) {
            leave();
        }
    }

    @Override
    protected void onFragParaReturn(int widgetIndex, String value, String realValue) {
        if (parameterUI != null) {
            parameterUI.getEditorResult(widgetIndex, value, realValue);
        }
    }

    @Override
    public IFBaseWidget getWidgetByName(String widgetName) {
        return parameterUI == null ? null : parameterUI.getWidgetByName(widgetName);
    }

    protected void start(Effectstype type) {
        if (parameterUI == null) {
            return;
        }
        BaseEffects animator = type.getAnimator();
        animator.setDuration(DURATION);
        animator.start(parameterUI);
    }

    // ------------------------------------------------------------------ pages and sheets

    protected boolean isUseToShowSheetName() {
        // Sheet names and per-sheet counts apply only with two or more sheets.
        return sheets != null && sheets.length > 1;
    }

    /**
     * The page count of the sheet shown (of the report when it has one sheet).
     */
    public int getTotalPages() {
        // With several sheets, the count comes from the shown sheet's list entry, and an index
        // past the list falls back to the report total. For example, counts [2, 5] on sheet 1 give
        // 5.
        if (isUseToShowSheetName() && reportSheetIndex < sheetTotalPageList.size()) {
            return sheetTotalPageList.get(reportSheetIndex);
        }
        return totalPages;
    }

    public int getCurrentPageIndex() {
        return currentPageIndex;
    }

    /**
     * Page numbers count within each sheet.
     */
    protected int getReportTotalIndex(int sheetIndex, int pageIndex) {
        // Returns pageIndex unchanged, since pages are numbered per sheet; sheetIndex is not used
        // here.
        return pageIndex;
    }

    protected int getPageIndexInSheet(int index) {
        // Clamps to at least 1, so an index of 0 or below maps to page 1.
        return Math.max(1, index);
    }

    @Override
    public void gotoNextPage() {
        // Nothing is requested on the last page. The counter moves only when the request answers.
        if (currentPageIndex < getTotalPages()) {
            loadPage(reportSheetIndex, currentPageIndex + 1);
        }
    }

    @Override
    public void gotoLastPage() {
        if (currentPageIndex > 1) {
            loadPage(reportSheetIndex, currentPageIndex - 1);
        }
    }

    public void gotoPage(int page) {
        // Out-of-range pages and the page already shown are ignored, so no request is made for
        // them.
        if (page >= 1 && page <= getTotalPages() && page != currentPageIndex) {
            loadPage(reportSheetIndex, page);
        }
    }

    public void gotoSheet(int sheet) {
        // Switching sheet always opens that sheet's page 1. An index outside the sheets array does
        // nothing.
        if (sheets != null && sheet >= 0 && sheet < sheets.length) {
            loadPage(sheet, 1);
        }
    }

    /**
     * Page turn: a list of the sheet's pages to jump to.
     */
    protected void showPageTurn() {
        int total = getTotalPages();
        // With one page or fewer there is nothing to choose, and no dialog is built for a finished
        // activity.
        if (total <= 1 || !IFContextHelper.isActivityRunning(myContext)) {
            return;
        }
        String[] items = new String[total];
        for (int i = 0; i < total; i++) {
            // fr_page_number is a format pattern that takes the 1-based page number.
            items[i] = String.format(IFResourceUtil.getStringById(R.string.fr_page_number), i + 1);
        }
        new AlertDialog.Builder(myContext)
                .setTitle(IFResourceUtil.getStringById(R.string.fr_page_turn))
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is 0-based, so the first item opens page 1.
                        gotoPage(which + 1);
                    }
                }).show();
    }

    @Override
    public void leave() {
        // Only an Activity context can be closed; with any other context nothing happens.
        if (myContext instanceof Activity) {
            ((Activity) myContext).finish();
        }
    }

    public abstract void removeReportUI();

    public com.fr.android.parameter.ui.IFParameterUI getParameterUI() {
        return parameterUI;
    }

    public IFReportUI getReportUI() {
        return reportUI;
    }

    // ------------------------------------------------------------------ building a page

    protected abstract IFReportShowType getShowType();

    protected abstract void initReportUI(JSONObject pageData);

    protected String getBaseUrl() {
        return IFBaseFSConfig.getBaseServerURL();
    }

    /**
     * The report server part of url (…/ReportServer).
     */
    protected String getBaseUrlFromURL() {
        return IFContextManager.getServerFromString(url);
    }

    protected int getShowWidth() {
        return IFDeviceUtils.getScreenWidth(getContext());
    }

    protected int getShowHeight() {
        return IFDeviceUtils.getFormShowHeight(getContext());
    }

    protected boolean isHasH5() {
        return isHasH5;
    }

    @Override
    public boolean isUseHtml5() {
        return isUseHTML;
    }

    /**
     * Copies the entry's fit settings (fitWidth) into the page.
     */
    protected void putFitConfigFormReportToPage(JSONObject pageData) {
        // This is skipped when the page is the entry answer itself, as when page 1 arrives inline.
        // A fitWidth already on the page is kept.
        if (pageData == null || entryJSON == null || pageData == entryJSON) {
            return;
        }
        try {
            if (entryJSON.has("fitWidth") && !pageData.has("fitWidth")) {
                pageData.put("fitWidth", entryJSON.optBoolean("fitWidth"));
            }
        } catch (Exception e) {
            IFLogger.error(e.getMessage());
        }
    }

    /**
     * Marks the page with the template type of the report (from its URL or entry).
     */
    protected void checkPageDataNodeType(JSONObject pageData) {
        // An existing nodeType is never overwritten. The type comes from url, or from the node's
        // address when url is empty.
        if (pageData == null || pageData.has("nodeType")) {
            return;
        }
        String path = url;
        if (IFStringUtils.isEmpty(path) && node != null) {
            path = node.getUrl();
        }
        try {
            pageData.put("nodeType", IFNodeType.parse(path).name());
        } catch (Exception e) {
            IFLogger.error(e.getMessage());
        }
    }

    protected void setNodeInfo(JSONObject pageData, IFEntryNode node) {
        if (pageData == null) {
            return;
        }
        try {
            // Without a node, the screen title is used as the entry title.
            pageData.put("entryTitle", node == null ? uiTitle : node.getText());
            pageData.put("entryId", getEntryID());
            // Sheets are copied from the entry only when this controller read some and the page
            // has none of its own.
            if (sheets != null && !pageData.has("sheets") && entryJSON != null && entryJSON.has("sheets")) {
                pageData.put("sheets", entryJSON.optJSONArray("sheets"));
            }
        } catch (Exception e) {
            IFLogger.error(e.getMessage());
        }
    }

    protected void initOperator() {
        // Exposes the page (1-based) and the sheet (0-based) to the report's scripts.
        IFMozillaJSUtils.putProperty(parentScope, "pageIndex", currentPageIndex);
        IFMozillaJSUtils.putProperty(parentScope, "reportIndex", reportSheetIndex);
        IFContextManager.registerDeviceContext(myContext);
    }

    protected void initJSContentPane() {
        contentPaneObject.setReportContentUI(this);
        contentPaneObject.setCurrentPageIndex(currentPageIndex);
        contentPaneObject.setReportTotalPage(getTotalPages());
    }

    /**
     * The report's script listeners (from the page or the entry) and the page view's link to this
     * controller (sheet tabs, pull-to-refresh).
     */
    protected void initReportListeners() {
        JSONObject page = getCachePageShowData();
        // Listeners on the page win. The entry's listeners are used only when the page has none.
        JSONArray listeners = page == null ? null : page.optJSONArray("listeners");
        if (listeners == null && entryJSON != null) {
            listeners = entryJSON.optJSONArray("listeners");
        }
        contentListeners = listeners;
        if (reportUI != null) {
            reportUI.setReportContentUI(this);
        }
    }

    /**
     * Filter only when there is a parameter panel; collect unless switched off.
     */
    protected void doToolBarHideOrShowSomeButton() {
        // Publishes TYPE_VISIBLE: filter (9) shows only with a panel, and collect (8) shows unless
        // it is switched off globally.
        IFActionEventBus.getInstance().publish(sessionID, 9, IFActionEvent.TYPE_VISIBLE, parameterUI != null);
        IFActionEventBus.getInstance().publish(sessionID, 8, IFActionEvent.TYPE_VISIBLE, !IFContextManager.isNoShowCollectButton());
    }

    protected List<IFWriteDataNode> getsList() {
        // Before a page view exists, a fresh empty list is returned, never null.
        return reportUI == null ? new ArrayList<IFWriteDataNode>() : reportUI.getsList();
    }

    protected List<IFWriteDataNode> getvList() {
        return reportUI == null ? new ArrayList<IFWriteDataNode>() : reportUI.getvList();
    }

    protected List<IFWriteDataNode> getCacheEveryCellValueList() {
        return reportUI == null ? new ArrayList<IFWriteDataNode>() : reportUI.getEveryCellValueList();
    }

    protected void applyCacheCells(List<IFWriteDataNode> sList, List<IFWriteDataNode> vList, List<IFWriteDataNode> every) {
        if (reportUI != null) {
            reportUI.applyCells(sList, vList, every);
        }
    }

    /**
     * The key of this report's cached page pictures.
     */
    protected String getReportOnlyOneID4CacheImage() {
        // Entry reports are keyed by node id, and URL reports by their url text.
        return node != null ? node.getId() : String.valueOf(url);
    }

    /**
     * Ends a pull-to-refresh, if one is running.
     */
    protected void changeLayoutState(boolean loadSuccess) {
        // loadSuccess is not consulted here. Only a refresh that is running gets ended.
        if (IFContextManager.isDoingRefresh()) {
            if (reportUI != null) {
                reportUI.stopRefreshing();
            }
            IFContextManager.setDoingRefresh(false);
        }
    }

    // ------------------------------------------------------------------ collect

    /**
     * Toggles the favourite of this report on the server; the collect buttons follow (8, 6).
     */
    protected void doShowCollection() {
        if (node == null) {
            // A URL report has no entry node, so one is built from url, or from the title when url
            // is empty, to carry the favourite.
            try {
                JSONObject json = new JSONObject();
                json.put("id", IFStringUtils.isNotEmpty(url) ? url : uiTitle);
                json.put("text", uiTitle);
                json.put("url", url);
                node = new IFEntryNode(json);
            } catch (Exception e) {
                IFLogger.error(e.getMessage());
                return;
            }
        }
        // A node stored in local history is preferred, so the stored copy's favourite state is the
        // one toggled and updated.
        IFEntryNode stored = IFLocalHistory.findNodeWithID(node.getId());
        final IFEntryNode target = stored != null ? stored : node;
        final boolean wasFavorite = target.isFavorite();
        FavoriteApi.Callback callback = new FavoriteApi.Callback() {
            @Override
            public void onSuccess(int favoriteId) {
                target.setFavoriteid(favoriteId);
                // When the stored node is a different object, this screen's node gets the same
                // favouriteId, so isFavorite agrees with it.
                if (target != node) {
                    node.setFavoriteid(favoriteId);
                }
                // TYPE_STATE sets the collect button to the node's new favourite state.
                IFActionEventBus.getInstance().publish(sessionID, 8, IFActionEvent.TYPE_STATE, target.isFavorite());
            }

            @Override
            public void onFailed() {
                IFUIMessager.toast(myContext, IFResourceUtil.getStringById(R.string.fr_collect_failed), 1000);
            }
        };
        // The request is chosen by the state read before the call: a favourite is unfavourited,
        // anything else is favourited.
        if (wasFavorite) {
            favoriteApi.doUnfavorite(target, callback);
        } else {
            favoriteApi.doFavorite(target, callback);
        }
    }

    public boolean isFavorite() {
        return node != null && node.isFavorite();
    }

    // ------------------------------------------------------------------ the rest of the screen's duties

    /**
     * A hyperlink to another report: the activity opens it.
     */
    @Override
    public void doHyperLinkDynamic(String tempUrl) {
        if (myContext instanceof IFHyperLinkDynamicHandler) {
            ((IFHyperLinkDynamicHandler) myContext).doHyperLinkDynamic(tempUrl);
        }
    }

    @Override
    public void doRefreshPage() {
        // The old session is released before the entry is requested again. The answer goes through
        // loadFromRefresh, so an existing panel submits its values again.
        refreshChangeStateAndReleaseSessionID();
        Map<String, String> params = new HashMap<String, String>();
        if (parameters != null) {
            params.putAll(parameters);
        }
        if (node != null) {
            params.put("id", node.getId());
        }
        IFNetworkHelper.loadJSONDataAsyncWithWaitDialog(getBaseUrl(), "fs_main", "entry_report", params, new Callback<JSONObject>() {
            @Override
            public void load(JSONObject data) {
                loadFromRefresh(data);
            }

            @Override
            public void loadFail() {
                // A failed refresh only stops the refresh indicator; no error is shown.
                changeLayoutState(false);
            }
        }, getContext());
    }

    @Override
    public void reload() {
        // Requests the shown page of the current sheet again. The counters are set to the same
        // values on success.
        loadPage(reportSheetIndex, currentPageIndex);
    }

    /**
     * Sends data (a script object or JSON) to the server's database commit and runs the script
     * the server answers in "callback".
     */
    @Override
    public void dbCommit(Object postData) {
        JSONObject json = new JSONObject();
        // A script object is converted to JSON and a JSONObject is used as it is. Anything else
        // sends an empty object holding only sessionID.
        if (postData instanceof org.mozilla.javascript.NativeObject) {
            IFMozillaJSUtils.initNativeObject2JSON((org.mozilla.javascript.NativeObject) postData, json);
        } else if (postData instanceof JSONObject) {
            json = (JSONObject) postData;
        }
        try {
            json.put("sessionID", sessionID);
        } catch (Exception e) {
            IFLogger.error(e.getMessage());
        }
        Map<String, String> params = new HashMap<String, String>();
        // The whole object travels as JSON text in the single parameter __parameters__.
        params.put("__parameters__", json.toString());
        // Sent without the wait dialog, unlike the report and page loads.
        IFNetworkHelper.loadJSONDataAsync(getBaseUrl(), "dbcommit", "", params, new Callback<JSONObject>() {
            @Override
            public void load(JSONObject data) {
                String callback = data == null ? "" : data.optString("callback");
                if (IFStringUtils.isNotEmpty(callback)) {
                    // The returned script text is wrapped as a function body before fireAction
                    // runs it.
                    fireAction("function(){" + IFNetworkHelper.replaceBackSpecialSymbol(callback) + "\n}");
                }
            }

            @Override
            public void loadFail() {
                IFLogger.error("dbcommit failed");
            }
        });
    }

    /**
     * A result for the page (e.g. the pictures chosen for an upload cell) goes to the page view.
     */
    @Override
    protected void doBackContentFromEdit(int requestCode, int resultCode, Intent data) {
        if (reportUI != null) {
            reportUI.doBackFromEdit(requestCode, resultCode, data);
        }
    }

    /**
     * The screen goes: the session's bus registration and client state go with it.
     */
    public void release() {
        // All three removals use the current sessionID, so they must run before the field is
        // changed.
        IFActionEventBus.getInstance().removeRegistry(sessionID);
        IFAppManager.releaseSessionID(sessionID);
        IFOnlineManager.getInstance().removeSession(sessionID);
    }
}
