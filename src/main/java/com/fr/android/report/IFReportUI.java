/*
 * Builds one on-screen page of a report from a page JSON and handles what the user does on it.
 * initParas reads the page number and count, the sheet, the node type and an optional fit-to-width
 * scale. initAllWidgetWithBlock then builds the grid from those fields and nests it in scrollers
 * and a pull-to-refresh, between the top bar, the sheet tabs and the bottom bar. A cell tap goes
 * to an editable cell when one sits at that row and column, and otherwise to the cell's hyperlink.
 * On fill-in pages the entered values are kept in three lists of write nodes keyed by sheet,
 * column and row. collectCells merges those lists with the editors for a submit or a temporary
 * save, and a temporary save also writes a row to a local SQLite table.
 */
package com.fr.android.report;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.base.IFWriteDataNode;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUIMessager;
import com.fr.android.parameter.ui.action.IFActionEventBus;
import com.fr.android.parameter.ui.action.IFBottomBar;
import com.fr.android.parameter.ui.action.IFPageAction;
import com.fr.android.parameter.ui.action.IFTopBar;
import com.fr.android.platform.common.cache.IFCacheConstants;
import com.fr.android.platform.common.cache.IFCacheProducer;
import com.fr.android.platform.data.IFLoginInfo;
import com.fr.android.platform.utils.IFNodeType;
import com.fr.android.platform.utils.http.Callback;
import com.fr.android.platform.utils.http.IFNetworkHelper;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFReportShowType;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.utils.IFHyperLinkDynamicHandler;
import com.fr.android.write.IFSubmitTypeCell;
import com.fr.android.write.IFSubmitUpLoadFileCell;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One page of a report on screen: the title bar with its actions, the sheet tabs (when the report
 * has several sheets), the page's cells (IFAbstractGrid) in a pull-to-refresh scroller, and on
 * phones a bottom bar. The page JSON (from IFReportContentUI) holds pageContent (the cells),
 * currentPageIndex and reportTotalPage/sheetTotalPage, sheets [{name, pages}], reportSheetIndex,
 * nodeType, isUseHTML and the page background behind the cells (IFReportUIBackgroundPane).
 * <p>
 * A cell hyperlink {"type":"web","url","title","post","parameters"} opens IFWebViewActivity (GET,
 * or POST of parameters); {"type":"report","url"} goes to the hyperlink handler; {"type":
 * "javascript","script"} runs in the report's scope.
 */
public abstract class IFReportUI extends LinearLayout {

    protected Context context;
    protected org.mozilla.javascript.Context jsCx;
    protected Scriptable parentScope;
    protected String sessionID;
    protected String title;
    /**
     * The numeric entry id; entryId below is its string form, used for the offline row.
     */
    protected int entryInfoId;
    protected String entryId;
    protected int showWidth;
    protected int showHeight;
    protected int pageWidth;
    protected int pageHeight;
    protected IFReportShowType showType = IFReportShowType.VIEW;
    protected JSONObject pageData;
    protected JSONObject pageContent;
    /**
     * 1-based page number inside the report, or inside the current sheet when there are several;
     * initParas replaces it.
     */
    protected int curPageIndex = 1;
    protected int totalPages = 1;
    protected int sheetIndex;
    /**
     * Read from the page JSON by initCanNotCountTotal; stays false when the key is absent.
     */
    protected boolean canNotCountTotal;
    protected boolean showToolbar = true;
    protected IFNodeType nodeType = IFNodeType.NULL;
    /**
     * Factor the grid is drawn at; only initParas changes it, and only to a value in (0, 1], so
     * the page is shrunk to fit and never enlarged.
     */
    protected float scale = 1f;
    protected String sourceName = "";

    /**
     * Column holding the horizontal scroller; beside frozenColLayout inside reportMainBasePage
     * (see assemble).
     */
    protected LinearLayout sub;
    protected LinearLayout frozenColLayout;
    protected HorizontalScrollView horizontalScrollView;
    protected com.fr.android.ui.IFSwipeRefreshLayout refreshLayout;
    protected LinearLayout reportMainBasePage;
    protected LinearLayout sheetBar;
    protected IFAbstractGrid grid;

    protected IFSwipeListener swipeListener;
    protected IFHyperLinkDynamicHandler hyperLinkDynamicHandler;
    protected IFReportContentUI reportContentUI;
    protected String writeData;
    protected boolean unloadCheck;
    protected boolean hasSubmitButton;
    protected boolean dataChanged;

    private IFTopBar topBar;
    private IFBottomBar bottomBar;
    /**
     * Entered values of this view; setCellValue adds each node to this list and everyCellList.
     */
    private final List<IFWriteDataNode> sList = new ArrayList<IFWriteDataNode>();
    /**
     * The subset of entered values whose value differs from their display text, such as a code
     * shown by a name.
     */
    private final List<IFWriteDataNode> vList = new ArrayList<IFWriteDataNode>();
    /**
     * Every entered value, on any sheet; collectCells and cellText read this list, and it decides
     * dataChanged.
     */
    private final List<IFWriteDataNode> everyCellList = new ArrayList<IFWriteDataNode>();
    /**
     * The editable cells of a fill-in page.
     */
    protected final List<IFSubmitTypeCell> writeCells = new ArrayList<IFSubmitTypeCell>();

    /**
     * The request code of the picture chooser an upload cell starts.
     */
    public static final int REQUEST_UPLOAD = 200;

    public IFReportUI(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, String sessionID,
                      String title, int entryInfoId, int showWidth, int showHeight) {
        super(context);
        this.context = context;
        this.jsCx = jsCx;
        this.parentScope = parentScope;
        this.sessionID = sessionID;
        this.title = title;
        this.entryInfoId = entryInfoId;
        // A positive id becomes its digits, e.g. 12 gives "12"; zero or a negative id gives "".
        this.entryId = entryInfoId > 0 ? String.valueOf(entryInfoId) : "";
        this.showWidth = showWidth;
        this.showHeight = showHeight;
        setOrientation(VERTICAL);
    }

    public IFTopBar getTopBar() {
        // Created once and reused, so assemble can detach the same bar and add it again on each
        // rebuild.
        if (topBar == null) {
            topBar = new IFTopBar(getContext(), sessionID, title);
        }
        return topBar;
    }

    public IFBottomBar getBottomBar() {
        if (bottomBar == null) {
            bottomBar = new IFBottomBar(getContext(), sessionID);
        }
        return bottomBar;
    }

    /**
     * The page menu's callback: page up, page turn and page down go to this session's pages
     * (action bus events 5, 6 and 7).
     */
    protected IFPageAction.ActionCallback pageActionCallback() {
        return new IFPageAction.ActionCallback() {
            @Override
            public void performPageUp(IFPageAction action) {
                IFActionEventBus.getInstance().publish(sessionID, 5, 7);
            }

            @Override
            public void performPageTurn(IFPageAction action) {
                IFActionEventBus.getInstance().publish(sessionID, 6, 7);
            }

            @Override
            public void performPageDown(IFPageAction action) {
                IFActionEventBus.getInstance().publish(sessionID, 7, 7);
            }
        };
    }

    protected void initCanNotCountTotal(JSONObject pageData) {
        // False when the key is missing.
        canNotCountTotal = pageData.optBoolean("canNotCountTotal", false);
    }

    /**
     * Reads the page: its cells, page number and count (of the sheet when there are several), the
     * template type and the fit scale.
     */
    protected void initParas(JSONObject pageData) {
        this.pageData = pageData;
        pageContent = pageData.optJSONObject("pageContent");
        // Defaults to page 1 of 1 when the JSON omits the numbers.
        curPageIndex = pageData.optInt("currentPageIndex", 1);
        totalPages = pageData.optInt("reportTotalPage", 1);
        // With several sheets the count of the current sheet wins, e.g. sheetTotalCount 3,
        // reportTotalPage 10, sheetTotalPage 4 gives 4; without sheetTotalPage it stays 10.
        if (pageData.optInt("sheetTotalCount", 1) > 1 && pageData.has("sheetTotalPage")) {
            totalPages = pageData.optInt("sheetTotalPage", totalPages);
        }
        sheetIndex = pageData.optInt("reportSheetIndex", 0);
        // Enum.valueOf throws IllegalArgumentException for a name it does not know (an empty
        // string included); the catch maps that to NULL instead of failing the page.
        try {
            nodeType = IFNodeType.valueOf(pageData.optString("nodeType", "NULL"));
        } catch (IllegalArgumentException e) {
            nodeType = IFNodeType.NULL;
        }
        // Fit-to-width needs the flag, content and a known width; otherwise scale keeps its
        // current value.
        if (pageData.optBoolean("fitWidth", false) && pageContent != null && showWidth > 0) {
            // A throwaway grid at scale 1 is built only to measure the natural width of the cells.
            IFAbstractGrid probe = new IFAbstractGrid(getContext(), pageContent, 1f);
            if (probe.getGridWidth() > 0) {
                // An 8dp margin is added before dividing, and the result is capped at 1, e.g.
                // showWidth 1080, grid width 1600 and 8dp = 24px give 1080/1624 ≈ 0.665; a grid
                // 800 wide gives 1080/824 > 1, so 1.
                scale = Math.min(1f, showWidth / (float) (probe.getGridWidth() + IFHelper.dip2px(getContext(), 8)));
            }
        }
    }

    protected abstract void initActionBar(Context context);

    protected void initLayout(Context context) {
        // Creates the empty containers that assemble fills; frozenColLayout stays empty here.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        sub = new LinearLayout(context);
        sub.setOrientation(VERTICAL);
        frozenColLayout = new LinearLayout(context);
        frozenColLayout.setOrientation(VERTICAL);
        initRefreshMainPage();
        // fillViewport stretches the grid to the scroller's width when the grid is narrower than
        // the screen.
        horizontalScrollView = new com.fr.android.ui.IFGridHorizontalScrollView(context);
        horizontalScrollView.setFillViewport(true);
        setBackgroundColor(Color.WHITE);
    }

    protected abstract void initWidget(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, String sessionID,
                                       IFHyperLinkDynamicHandler hyperLinkDynamicHandler);

    /**
     * The pull-to-refresh container and the page holder inside it; pulling refreshes the report.
     */
    protected void initRefreshMainPage() {
        // The null checks let this run again from assemble without replacing containers that
        // already exist.
        if (refreshLayout == null) {
            refreshLayout = new com.fr.android.ui.IFSwipeRefreshLayout(getContext());
        }
        if (reportMainBasePage == null) {
            reportMainBasePage = new IFReportMainBasePage(getContext());
            reportMainBasePage.setOrientation(HORIZONTAL);
        }
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The content UI is expected to end the spinner later (stopRefreshing); with no
                // content UI nothing would, so it is stopped at once.
                if (reportContentUI != null) {
                    reportContentUI.doRefreshPage();
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Builds the page's grid and puts the whole screen together.
     */
    protected void initAllWidgetWithBlock(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, String sessionID,
                                          IFHyperLinkDynamicHandler hyperLinkDynamicHandler) {
        this.hyperLinkDynamicHandler = hyperLinkDynamicHandler;
        // Uses pageContent and scale as initParas or initAllTypeGrid left them, so those must be
        // set before this call.
        grid = new IFAbstractGrid(context, pageContent, scale);
        grid.setBackgroundDrawable(new IFReportUIBackgroundPane(pageData));
        // Tag built from session, sheet and page, e.g. session "abc", sheet 0, page 3 give
        // "abc_0_3"; cachePage stores it with the page.
        grid.setGridTag(sessionID + "_" + sheetIndex + "_" + curPageIndex);
        grid.setOnCellClickListener(new IFAbstractGrid.OnCellClickListener() {
            @Override
            public void onCellClick(JSONObject cell, Rect bounds) {
                doCellClick(cell);
            }
        });
        // The tree is built first, then the page is cached with the grid's tag.
        assemble(context);
        cachePage();
    }

    /**
     * The grid of a fill-in page: the cells of content, and an editor for each cell of
     * writeContent with a "widget" (an upload cell for type "upload", a text cell otherwise).
     */
    protected void initAllTypeGrid(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, JSONObject content,
                                   JSONObject writeContent, String sessionID, IFHyperLinkDynamicHandler hyperLinkDynamicHandler) {
        // The given content replaces pageContent before the grid is built from it.
        this.pageContent = content;
        initAllWidgetWithBlock(context, jsCx, parentScope, sessionID, hyperLinkDynamicHandler);
        // isWriteType is false in this class, so editors exist only in subclasses that override
        // it; a null writeContent falls back to content.
        if (isWriteType()) {
            initWriteCells(context, jsCx, parentScope, writeContent == null ? content : writeContent, sessionID);
        }
    }

    private void initWriteCells(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, JSONObject writeContent,
                                String sessionID) {
        // Cleared so a rebuild does not keep editors of the previous grid.
        writeCells.clear();
        JSONArray cells = writeContent == null ? null : writeContent.optJSONArray("cells");
        int len = cells == null ? 0 : cells.length();
        List<IFSubmitUpLoadFileCell> uploads = new ArrayList<IFSubmitUpLoadFileCell>();
        for (int i = 0; i < len; i++) {
            JSONObject cell = cells.optJSONObject(i);
            JSONObject widget = cell == null ? null : cell.optJSONObject("widget");
            // A cell without a widget stays display-only and gets no editor.
            if (widget == null) {
                continue;
            }
            // Editors are placed at the bounds the grid reports, so the grid must exist before
            // this runs.
            Rect bounds = grid.getCellBounds(cell);
            IFSubmitTypeCell writeCell;
            if ("upload".equals(widget.optString("type"))) {
                IFSubmitUpLoadFileCell upload = new IFSubmitUpLoadFileCell(context, jsCx, parentScope, cell, bounds, sessionID);
                uploads.add(upload);
                writeCell = upload;
            } else {
                writeCell = new IFSubmitTypeCell(context, jsCx, parentScope, cell, bounds, sessionID);
            }
            writeCell.setReportUI(this);
            writeCell.setReportSheetIndex(sheetIndex);
            writeCells.add(writeCell);
        }
        // The grid gets the full list, so getWriteCell can later find editors by row and column.
        grid.setWriteCells(writeCells);
        // uploads already on the server: their ids (value) and names (text)
        for (IFSubmitUpLoadFileCell upload : uploads) {
            // An upload with no stored ids is skipped; one with ids is shown with its stored names
            // before the user touches it.
            String ids = upload.getOptions().optString("value");
            if (IFStringUtils.isNotEmpty(ids)) {
                upload.getSubmitResult(upload.getOptions().optString("text"), ids, grid);
            }
        }
    }

    /**
     * The editable cell at row/col of this fill-in page, or null.
     */
    public IFSubmitTypeCell getWriteCell(int row, int col) {
        // Null before the grid is built and where no editor sits at that position.
        return grid == null ? null : grid.getWriteCell(row, col);
    }

    /**
     * Rebuilds the whole view tree of the page; it can run again for the same view, because every
     * reused view is detached before it is added.
     */
    private void assemble(Context context) {
        // Builds the containers when a subclass did not call initLayout first.
        if (sub == null) {
            initLayout(context);
        }
        if (refreshLayout == null || reportMainBasePage == null) {
            initRefreshMainPage();
        }
        // Android throws IllegalStateException when a view that still has a parent is added, so
        // each reused view is taken off its old parent first.
        detach(grid);
        detach(horizontalScrollView);
        detach(sub);
        detach(reportMainBasePage);
        detach(refreshLayout);
        horizontalScrollView.removeAllViews();
        horizontalScrollView.addView(grid, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        sub.removeAllViews();
        sub.addView(horizontalScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        reportMainBasePage.removeAllViews();
        reportMainBasePage.addView(frozenColLayout);
        // Weight 1 with width 0 gives the scroller all the width the frozen column does not use.
        reportMainBasePage.addView(sub, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // A new vertical scroller is made on each rebuild; only the old one's children were
        // detached above.
        ScrollView vertical = new ScrollView(context);
        vertical.addView(reportMainBasePage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        refreshLayout.removeAllViews();
        refreshLayout.addView(vertical, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Also drops the previous sheet tab bar, which initSheetBar then creates again.
        removeAllViews();
        if (showToolbar) {
            detach(getTopBar());
            addView(getTopBar(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // Called between the top bar and the refresh area, so the tabs appear right under the
        // title bar.
        initSheetBar(context);
        // Height 0 with weight 1 gives the page body all height the bars leave.
        addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        detach(getBottomBar());
        addView(getBottomBar(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static void detach(View view) {
        // A view with no parent, or whose parent is not a ViewGroup, is left as it is.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * One tab per sheet when the report has more than one; tapping a tab shows that sheet.
     */
    private void initSheetBar(Context context) {
        JSONArray sheets = pageData == null ? null : pageData.optJSONArray("sheets");
        // With fewer than two sheets no tab bar is shown, and getSheetBar returns null.
        if (sheets == null || sheets.length() < 2) {
            sheetBar = null;
            return;
        }
        sheetBar = new LinearLayout(context);
        sheetBar.setOrientation(HORIZONTAL);
        sheetBar.setBackgroundColor(0xfff2f2f2);
        int padding = IFHelper.dip2px(context, 8);
        for (int i = 0; i < sheets.length(); i++) {
            JSONObject sheet = sheets.optJSONObject(i);
            TextView tab = new TextView(context);
            // A sheet entry that is not an object is labelled with its string form.
            tab.setText(sheet == null ? String.valueOf(sheets.opt(i)) : sheet.optString("name"));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            // The current sheet's tab is blue on white; the others are dark on the bar's grey.
            tab.setTextColor(i == sheetIndex ? IFUIConstants.TEXT_COLOR_BLUE : IFUIConstants.TEXT_COLOR_DARK);
            tab.setBackgroundColor(i == sheetIndex ? Color.WHITE : 0xfff2f2f2);
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the tab already shown does nothing.
                    if (index != sheetIndex && reportContentUI != null) {
                        reportContentUI.gotoSheet(index);
                    }
                }
            });
            sheetBar.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(sheetBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public LinearLayout getSheetBar() {
        return sheetBar;
    }

    private void cachePage() {
        // Nothing is cached while the page has no content; with no grid the tag is "".
        if (pageContent != null) {
            IFReportViewCacheManager.getInstance().pushPageInfo(new IFCachedReportPages(sessionID, entryInfoId, curPageIndex,
                    grid == null ? "" : grid.getGridTag(), sourceName, pageContent));
        }
    }

    protected void doCellClick(JSONObject cell) {
        // An editor at the tapped position wins over any hyperlink on the same cell.
        IFSubmitTypeCell writeCell = getWriteCell(cell.optInt("row"), cell.optInt("col"));
        if (writeCell != null) {
            writeCell.doClick(null);
            return;
        }
        JSONObject link = cell.optJSONObject("hyperlink");
        if (link == null) {
            return;
        }
        // A missing type counts as "web", and so does any type not matched below.
        String type = link.optString("type", "web");
        if ("javascript".equals(type)) {
            if (reportContentUI != null) {
                // The script is wrapped in a function for the content UI; the newline before the
                // closing brace keeps a trailing // comment in the script from swallowing the
                // brace.
                reportContentUI.fireAction("function(){" + link.optString("script") + "\n}");
            }
        } else if ("report".equals(type)) {
            if (hyperLinkDynamicHandler != null) {
                hyperLinkDynamicHandler.doHyperLinkDynamic(link.optString("url"));
            }
        } else {
            openWebLink(link, cell.optString("text"));
        }
    }

    private void openWebLink(JSONObject link, String cellText) {
        Intent intent = new Intent(getContext(), IFWebViewActivity.class);
        intent.putExtra("url", link.optString("url"));
        // The link's title falls back to the text of the tapped cell.
        intent.putExtra("title", link.optString("title", cellText));
        intent.putExtra("normalLink", true);
        boolean post = link.optBoolean("post", false);
        intent.putExtra(IFWebViewActivity.WEB_POST, post);
        if (post) {
            // Parameters are only passed for a POST; a GET uses the URL alone.
            intent.putExtra(IFWebViewActivity.WEB_POST_PARAMETER, link.optString("parameters"));
        }
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(getContext() instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        getContext().startActivity(intent);
    }

    public IFAbstractGrid getGrid() {
        return grid;
    }

    public int getCurPageIndex() {
        return curPageIndex;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public int getSheetIndex() {
        return sheetIndex;
    }

    public String getSessionID() {
        return sessionID;
    }

    /**
     * The view a share captures: the page's cells.
     */
    public View getContentContainer() {
        // Before the grid exists the whole layout is captured instead.
        return grid != null ? grid : this;
    }

    public void setReportContentUI(IFReportContentUI contentUI) {
        this.reportContentUI = contentUI;
    }

    public void setSwipeListener(IFSwipeListener listener) {
        this.swipeListener = listener;
    }

    public void setWriteData(String writeData) {
        this.writeData = writeData;
    }

    public void setSubmitParas(boolean unloadCheck, boolean hasSubmitButton) {
        this.unloadCheck = unloadCheck;
        this.hasSubmitButton = hasSubmitButton;
    }

    public void setSheetIndex(int sheetIndex) {
        this.sheetIndex = sheetIndex;
    }

    public void setDimension(int width, int height) {
        // Also records the size as the show size for later fit calculations in initParas.
        setLayoutParams(new LayoutParams(width, height));
        showWidth = width;
        showHeight = height;
    }

    public void refreshUI() {
        if (grid != null) {
            grid.refreshUI();
        }
        requestLayout();
    }

    public void stopRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    public boolean isUseHtml5() {
        return pageData != null && pageData.optBoolean("isUseHTML", false);
    }

    protected boolean isWriteType() {
        // Hook for fill-in pages; while it is false no editors are built and needSubmit stays
        // false.
        return false;
    }

    protected boolean isOrientationPortrait() {
        return IFDeviceUtils.isPortrait(getContext());
    }

    /**
     * Whether values were entered that are not submitted yet (fill-in only).
     */
    public boolean needSubmit() {
        return isWriteType() && dataChanged;
    }

    /**
     * Back: leaves the report through the swipe listener (the content UI), or the activity.
     */
    protected void doBack() {
        // The swipe listener is preferred; with neither a listener nor an Activity context nothing
        // happens.
        if (swipeListener != null) {
            swipeListener.leave();
        } else if (getContext() instanceof Activity) {
            ((Activity) getContext()).onBackPressed();
        }
    }

    /**
     * Empty hook that runs after each submit attempt ends, on success, failure or a failed cell
     * check.
     */
    public void makeSubmitClick() {
    }

    /**
     * The values of the fill-in cells for the server: every editable cell of this page and the
     * values entered on other sheets, [{reportIndex, col, row, value, text}].
     */
    protected JSONArray collectCells() {
        // Editors of the current sheet come first, then kept nodes not yet written; keys such as
        // "0,2,5" (sheet, column, row) keep a cell from being sent twice.
        JSONArray cells = new JSONArray();
        List<String> done = new ArrayList<String>();
        try {
            // Values come from the editors themselves, and texts from cellText.
            for (IFSubmitTypeCell cell : writeCells) {
                JSONObject json = new JSONObject();
                json.put("reportIndex", sheetIndex);
                json.put("col", cell.getColumn());
                json.put("row", cell.getRow());
                json.put("value", cell.getValue());
                json.put("text", cellText(cell));
                cells.put(json);
                done.add(sheetIndex + "," + cell.getColumn() + "," + cell.getRow());
            }
            // Nodes of other sheets, or of cells without an editor here, are added from the kept
            // values.
            for (IFWriteDataNode node : everyCellList) {
                if (!done.contains(node.getReportIndex() + "," + node.getCol() + "," + node.getRow())) {
                    JSONObject json = new JSONObject();
                    json.put("reportIndex", node.getReportIndex());
                    json.put("col", node.getCol());
                    json.put("row", node.getRow());
                    json.put("value", node.getValue());
                    json.put("text", node.getText());
                    cells.put(json);
                }
            }
        } catch (Exception e) {
            IFLogger.error(e.getMessage());
        }
        return cells;
    }

    private String cellText(IFSubmitTypeCell cell) {
        // A text kept in everyCellList for this sheet and position is preferred.
        for (IFWriteDataNode node : everyCellList) {
            if (node.getReportIndex() == sheetIndex && node.getCol() == cell.getColumn() && node.getRow() == cell.getRow()) {
                return node.getText();
            }
        }
        // With no kept entry, an upload uses the text of its options and other editors their own
        // text.
        return cell instanceof IFSubmitUpLoadFileCell ? cell.getOptions().optString("text") : cell.getText();
    }

    private Map<String, String> writeParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionID", sessionID);
        params.put("reportIndex", String.valueOf(sheetIndex));
        // The cells go as one JSON string in the __cells__ parameter.
        params.put("__cells__", collectCells().toString());
        return params;
    }

    /**
     * Submits the fill-in values (op=fr_write, cmd=submit_w_report, sessionID, reportIndex and
     * __cells__). A cell that fails its checks (e.g. blank where allowBlank is false) stops it with
     * the cell's message; so does a refusal of the server. After a submit the page is asked for
     * again, so it shows what the server keeps.
     */
    public void doSubmit() {
        // Editors are checked in list order, and the first non-empty message stops the submit
        // before any request is made.
        for (IFSubmitTypeCell cell : writeCells) {
            String message = cell.check();
            if (IFStringUtils.isNotEmpty(message)) {
                refreshUI();
                IFUIMessager.error(getContext(), message);
                // Posted to the view's queue, so the hook runs after this call has returned.
                post(new Runnable() {
                    @Override
                    public void run() {
                        makeSubmitClick();
                    }
                });
                return;
            }
        }
        IFNetworkHelper.loadJSONDataAsyncWithWaitDialog(IFBaseFSConfig.getCurrentUrl(), "fr_write", "submit_w_report", writeParams(),
                new Callback<JSONObject>() {
                    @Override
                    public void load(JSONObject data) {
                        // The hook runs before the result is looked at, so it runs for both
                        // outcomes.
                        makeSubmitClick();
                        // No data, or an "exception" key in the reply, counts as a refusal; the
                        // kept values and dataChanged stay as they were.
                        if (data == null || data.has("exception")) {
                            IFUIMessager.error(getContext(), data == null ? IFResourceUtil.getStringById(R.string.fr_not_load)
                                    : data.optString("exception"));
                            return;
                        }
                        dataChanged = false;
                        // Clearing the three lists also leaves dataChanged false, because
                        // everyCellList is now empty.
                        applyCells(null, null, null);
                        IFUIMessager.toast(getContext(), IFResourceUtil.getStringById(R.string.fr_submit_success), 1000);
                        if (reportContentUI != null) {
                            reportContentUI.reload();
                        }
                    }

                    @Override
                    public void loadFail() {
                        makeSubmitClick();
                        IFUIMessager.error(getContext(), IFResourceUtil.getStringById(R.string.fr_check_connection_settings));
                    }
                }, getContext());
    }

    /**
     * Saves the entered values as temporary data: the server keeps them for this session
     * (op=fr_write, cmd=save_temp), so the page shows them when it is asked for again, and a copy
     * stays on the device (fr_offline_tempstorage) to go on later. Saved data is not submitted yet.
     */
    public void doSaveTempData(final Context context) {
        // Sends the same parameters as a submit; the kept values and dataChanged are left
        // untouched.
        IFNetworkHelper.loadJSONDataAsyncWithWaitDialog(IFBaseFSConfig.getCurrentUrl(), "fr_write", "save_temp", writeParams(),
                new Callback<JSONObject>() {
                    @Override
                    public void load(JSONObject data) {
                        if (data == null || data.has("exception")) {
                            IFUIMessager.error(context, data == null ? IFResourceUtil.getStringById(R.string.fr_not_load)
                                    : data.optString("exception"));
                            return;
                        }
                        // The device copy is written only after the server has accepted the save.
                        keepTempDataOnDevice(context);
                    }

                    @Override
                    public void loadFail() {
                        IFUIMessager.error(context, IFResourceUtil.getStringById(R.string.fr_check_connection_settings));
                    }
                }, context);
    }

    private void keepTempDataOnDevice(Context context) {
        JSONObject temp = new JSONObject();
        // A JSON error is logged, and the row is still written with whatever was put so far.
        try {
            temp.put("page", pageData);
            temp.put("writeData", writeData == null ? "" : writeData);
            temp.put("cells", collectCells());
        } catch (Exception e) {
            IFLogger.error(e.getMessage());
        }
        SQLiteDatabase db = null;
        try {
            // Each save inserts a new row.
            db = new IFCacheProducer(context).getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("serverurl", IFBaseFSConfig.getCurrentUrl());
            values.put("username", IFLoginInfo.getInstance(context).getUsername());
            values.put("reportlet", pageData == null ? "" : pageData.optString("reportlet"));
            values.put("entryid", entryId);
            values.put("title", title);
            values.put("errorinfo", "");
            values.put("tempdata", temp.toString());
            db.insert(IFCacheConstants.TABLE_OFFLINE_TEMP_DATA, null, values);
            IFUIMessager.toast(context, IFResourceUtil.getStringById(R.string.fr_save_success), 1000);
        } catch (Exception e) {
            IFLogger.error("cannot save: " + e.getMessage());
        } finally {
            // The database is closed whether or not the insert threw.
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * The pictures chosen for an upload cell (IFSelectChooseActivity: extras col, row, value = the
     * chosen files, realValue = their attachment ids, names = their names on the server).
     */
    public void doBackFromEdit(int requestCode, int resultCode, Intent data) {
        // Other request codes, a cancelled pick or missing data skip straight to the refresh at
        // the end.
        if (requestCode == REQUEST_UPLOAD && resultCode == Activity.RESULT_OK && data != null) {
            // A missing extra gives -1 for the row or the column.
            IFSubmitTypeCell cell = getWriteCell(data.getIntExtra("row", -1), data.getIntExtra("col", -1));
            if (cell instanceof IFSubmitUpLoadFileCell) {
                String paths = data.getStringExtra("value");
                String ids = data.getStringExtra("realValue");
                ((IFSubmitUpLoadFileCell) cell).getSubmitResult(paths == null ? "" : paths, ids == null ? "" : ids, grid);
                // Only when the upload reports success is the error cleared and the value kept for
                // submit.
                if (cell.getLastStatus()) {
                    cell.clearError();
                    String names = data.getStringExtra("names");
                    // The kept text falls back to the file paths when the picker sent no names.
                    setCellValue(cell.getColumn(), cell.getRow(), ids == null ? "" : ids, names == null ? paths : names);
                }
            }
        }
        refreshUI();
    }

    public List<IFWriteDataNode> getsList() {
        // Returns a shallow copy, so callers cannot change the list kept here.
        return new ArrayList<IFWriteDataNode>(sList);
    }

    public List<IFWriteDataNode> getvList() {
        return new ArrayList<IFWriteDataNode>(vList);
    }

    public List<IFWriteDataNode> getEveryCellValueList() {
        return new ArrayList<IFWriteDataNode>(everyCellList);
    }

    /**
     * Takes over the entered values kept from the view this one replaces.
     */
    public void applyCells(List<IFWriteDataNode> s, List<IFWriteDataNode> v, List<IFWriteDataNode> every) {
        // The three lists are replaced, not merged; null for a list leaves it empty.
        sList.clear();
        vList.clear();
        everyCellList.clear();
        if (s != null) {
            sList.addAll(s);
        }
        if (v != null) {
            vList.addAll(v);
        }
        if (every != null) {
            everyCellList.addAll(every);
        }
        // A view that takes over entered values counts as changed, so needSubmit can report them.
        dataChanged = !everyCellList.isEmpty();
        for (IFWriteDataNode node : everyCellList) {
            // Only nodes of the current sheet are put back into editors; uploads are skipped, and
            // other sheets stay in the lists for collectCells.
            IFSubmitTypeCell cell = node.getReportIndex() == sheetIndex ? getWriteCell(node.getRow(), node.getCol()) : null;
            if (cell != null && !(cell instanceof IFSubmitUpLoadFileCell)) {
                cell.restoreData(node.getValue());
            }
        }
    }

    /**
     * A value entered in a cell: kept for submit.
     */
    public void setCellValue(int col, int row, String value, String text) {
        // Any earlier node for this sheet and position is dropped from all three lists first, so
        // setCellValue leaves at most one node per cell.
        removeNode(sList, col, row);
        removeNode(vList, col, row);
        removeNode(everyCellList, col, row);
        // The node is stamped with the current sheet, which collectCells sends as reportIndex.
        IFWriteDataNode node = new IFWriteDataNode(sheetIndex, col, row, value, text);
        everyCellList.add(node);
        sList.add(node);
        // E.g. value "01" with text "Beijing" also goes into vList; value "5" with text "5" does
        // not.
        if (!IFStringUtils.equals(value, text)) {
            vList.add(node);
        }
        dataChanged = true;
    }

    private void removeNode(List<IFWriteDataNode> list, int col, int row) {
        // Walks backwards, so removing an entry does not shift the entries not yet checked.
        for (int i = list.size() - 1; i >= 0; i--) {
            IFWriteDataNode node = list.get(i);
            if (node.getReportIndex() == sheetIndex && node.getCol() == col && node.getRow() == row) {
                list.remove(i);
            }
        }
    }
}
