/*
 * Shows a report page inside a root container, loading either from a URL (preLoad4Url) or from an
 * entry node (preLoad4FSID); both constructors build the root pane and title bar first. When page
 * data arrives, loadReportComplete moves the session, fills in paging fields and rebuilds the
 * report widget through initReportUI. initReportUI chooses a write-capable or a view widget from
 * the show type. A confirmed parameter panel drops cached page images and sends its data down the
 * same completion path. showContentPaneView then places either an HTML5 view or the report widget
 * into the root.
 */
package com.fr.android.report;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fr.android.base.IFWriteDataNode;
import com.fr.android.ifbase.IFMozillaJSUtils;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.parameter.ui.IFParameterUI4Pad;
import com.fr.android.parameter.ui.action.IFActionEventBus;
import com.fr.android.platform.data.IFLoginInfo;
import com.fr.android.platform.data.bean.IFEntryNode;
import com.fr.android.platform.utils.IFContextManager;
import com.fr.android.report.event.SelectListener;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFReportShowType;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IFReportContentUI4Pad extends IFReportContentUI {

    /**
     * url and parameters are assigned before preLoad4Url runs, because the overriding loaders read
     * both. node stays null on this path.
     */
    public IFReportContentUI4Pad(Context context, String url, String uiTitle, Map<String, String> parameters) {
        super(context, uiTitle);
        this.url = url;
        this.parameters = parameters;
        initRootPaneAndTitleActionBar(context);
        preLoad4Url();
    }

    /**
     * node is assigned before preLoad4FSID, since getShowType and the favourite flag read it.
     */
    public IFReportContentUI4Pad(Context context, IFEntryNode node, String uiTitle, Map<String, String> parameters) {
        super(context, uiTitle);
        this.node = node;
        this.parameters = parameters;
        initRootPaneAndTitleActionBar(context);
        preLoad4FSID();
    }

    /**
     * Builds the widget for one page of data. The JS scope first receives the sheet index. The
     * entered-cell lists are read before the new widget exists and are reapplied to it
     * at the end through applyCacheCells. Both widget types receive the current session and the
     * show size.
     */
    @Override
    protected void initReportUI(JSONObject pageObj) {
        //初始化scope的reportIndex
        IFMozillaJSUtils.putProperty(parentScope, "reportIndex", reportSheetIndex);
        putFitConfigFormReportToPage(pageObj);
        checkPageDataNodeType(pageObj);
        int myEntryId = IFLoginInfo.getEntryInfoIdInTable(getEntryID());
        int showWidth = getShowWidth(), showHeight = getShowHeight();
        List<IFWriteDataNode> sList = getsList();
        List<IFWriteDataNode> vList = getvList();
        List<IFWriteDataNode> cellElementList = getCacheEveryCellValueList();
        IFReportShowType type = getShowType();
        // URL-built instances have no node, so they are never marked as favourite.
        boolean isFavorite = (node == null) ? false : node.isFavorite();
        if (type == IFReportShowType.WRITE) {
            reportUI = new IFReportUI4PadWrite(getContext(), jsCx, parentScope, uiTitle, pageObj, sessionID, getShowType(), isFavorite, this, myEntryId, showWidth, showHeight);
        } else {
            reportUI = new IFReportUI4Pad(getContext(), jsCx, parentScope, uiTitle, pageObj, sessionID, getShowType(), isFavorite, this, myEntryId, showWidth, showHeight);
        }
        reportUI.setSwipeListener(this);

        // Saved write data is handed only to write-mode widgets, and only when it is not empty.
        if(IFReportShowType.WRITE == getShowType() && IFStringUtils.isNotEmpty(writeData)){
            reportUI.setWriteData(writeData);
        }
        initJSContentPane();
        if (reportUI != null) {
            reportUI.setSubmitParas(unloadCheck, hasSubmitButton);
            reportUI.setSheetIndex(reportSheetIndex);
        }
        applyCacheCells(sList,vList,cellElementList);
    }

    /**
     * The session switches first: the event bus registration and the global current session move
     * from the old ID to the new one. This happens even when pageData is null; in that case only
     * an error is logged and the existing view stays.
     */
    @Override
    protected void loadReportComplete(JSONObject pageData, String sessionID) {
        putFitConfigFormReportToPage(pageData);
        String oldSessionID = this.sessionID;
        this.sessionID = sessionID;
        IFActionEventBus.getInstance().newOrReplaceRegistry(oldSessionID, this.sessionID, actionEventResolver);
        IFContextManager.setCurrentSessionid(sessionID);
        if (pageData == null) {
            IFLogger.error("Load PageData Failed!");
        } else {
            removeReportUI();
            // When the server reports no total (0), the total and the position across all sheets
            // are computed locally and written into pageData. Otherwise the server's report-wide
            // current index is converted to a position inside the current sheet. The per-sheet
            // total is stored when sheets exist, and the report total when they do not.
            int pageTotal = pageData.optInt("reportTotalPage", 0);
            if (pageTotal == 0) {
                try {
                    pageData.put("reportTotalPage", getTotalPages());
                    int totalIndex = getReportTotalIndex(reportSheetIndex, currentPageIndex);
                    pageData.put("currentPageIndex", totalIndex);
                } catch (JSONException jsone) {
                    IFLogger.error(jsone.getMessage());
                }
            } else {
                int pageIndex = pageData.optInt("currentPageIndex", 1);
                currentPageIndex = getPageIndexInSheet(pageIndex);
                if (sheets != null && sheets.length > 0) {
                    int pageTotalInSheet = pageData.optInt("sheetTotalPage", 1);
                    sheetTotalPageList.set(reportSheetIndex, pageTotalInSheet);
                } else
                    totalPages = pageTotal;
            }
            // Adds the sheet index and the sheet count (1 when there are no sheets) for the widget
            // to read. Any exception here is ignored.
            try {
                pageData.put("reportSheetIndex", reportSheetIndex);
                pageData.put("sheetTotalCount", sheets == null ? 1 : sheets.length);
            } catch (Exception e) {

            }
            // Paging state reaches contentPaneObject before the widget is built. Operators,
            // listeners and toolbar follow, the view is shown, and "afterload" fires last, once
            // the widget is already attached.
            contentPaneObject.setCurrentPageIndex(currentPageIndex);
            contentPaneObject.setReportTotalPage(getTotalPages());
            setNodeInfo(pageData, node);
            initReportUI(pageData);
            initOperator();
            initReportListeners();
            doToolBarHideOrShowSomeButton();
            showContentPaneView();
            fireEvent("afterload");
        }
    }

    @Override
    public void justInitParameterUI(JSONObject data) {
        parameterUI = new IFParameterUI4Pad(getContext(), jsCx, parentScope, data, getBaseUrl(), getShowType(), getEntryID());
        parameterUI.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        parameterUI.setSelectListener(new SelectListener() {

            // Null data from the panel is ignored. During a refresh the layout state is switched;
            // otherwise every cached page image of this report is cleared, so images drawn with
            // the old parameters are not shown again.
            @Override
            public void onOK(JSONObject pageData) {
                if (pageData != null) {
                    if (IFContextManager.isDoingRefresh()) {
                        changeLayoutState(true);
                    } else {
                        IFReportCachePages.clearPageCaches(getReportOnlyOneID4CacheImage());
                    }
                    // Write mode counts pages of the sheet and view mode counts pages of the whole
                    // report; both default to 1.
                    if (getShowType() == IFReportShowType.WRITE) {
                        totalPages = pageData.optInt("sheetTotalPage", 1);
                    } else {
                        totalPages = pageData.optInt("reportTotalPage", 1);
                    }
                    cachePageData(pageData);
                    cacheShowValueData(pageData);
                    removeView(parameterUI);
                    // Passes the current sessionID, so the old and new IDs given to the event bus
                    // are the same value.
                    loadReportComplete(pageData, sessionID);
                }
            }

            // Cancelling delegates to doWhenParameterUICancel, which subclasses override.
            @Override
            public void onCancel() {
                doWhenParameterUICancel();
            }
        });
    }


    /**
     * Empties root and detaches the parameter panel. In HTML5 mode a new IFH5UI is created on
     * every call. Otherwise reportUI, which initReportUI must already have built, is added.
     * Finally the content pane is marked as showing instead of the parameter panel.
     */
    @Override
    protected void showContentPaneView() {
        root.removeAllViews();
        removeView(parameterUI);
        if (isUseHtml5()) {
            h5UI = new IFH5UI(getContext(), node, uiTitle, url, parameters, isHasH5());
            h5UI.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            root.addView(h5UI);
        } else {
            root.addView(reportUI);
        }
        isNowPrameterOrPageUI = false;
    }

    /**
     * Both views are removed only when reportUI exists. An HTML5 view alone stays attached while
     * reportUI is null.
     */
    @Override
    public void removeReportUI() {
        if (reportUI != null) {
            root.removeView(reportUI);
            root.removeView(h5UI);
        }
    }

    /**
     * A node decides the type when present. Without one, the type is write only when the "op"
     * parameter parses as write, and view for null parameters or any other op.
     */
    @Override
    protected IFReportShowType getShowType() {
        return node == null ? (parameters != null && IFReportShowType.parseSring(parameters.get("op")) == IFReportShowType.WRITE ? IFReportShowType.WRITE : IFReportShowType.VIEW) : node.getShowType();
    }
}
