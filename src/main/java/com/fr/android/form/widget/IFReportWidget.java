/*
 * Embeds a paged report view in a form widget. The constructor registers pageResolver on the
 * shared action bus under the report's session, shows the page JSON from the options and, if
 * asked, fetches another page. gotoPage requests a page from the server, and showPage replaces the
 * whole report view with one built from the reply and updates the page counts. fitReport then
 * sizes that view to showWidth by showHeight. The bus registration is renewed when the window
 * regains focus and is removed on release, except by zoom copies.
 */
package com.fr.android.form.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.parameter.ui.action.IFActionEvent;
import com.fr.android.parameter.ui.action.IFActionEventBus;
import com.fr.android.parameter.ui.action.IFActionEventResolver;
import com.fr.android.platform.utils.http.Callback;
import com.fr.android.platform.utils.http.IFNetworkHelper;
import com.fr.android.report.IFReportUI4ReportWidget;
import com.fr.android.stable.IFLogger;
import com.fr.android.ui.IFWidget;
import com.fr.android.utils.IFHyperLinkDynamicHandler;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

import java.util.HashMap;
import java.util.Map;

/**
 * A report block of a form: its report's pages (IFReportUI4ReportWidget) inside the form. The
 * options carry the report's own session ("reportSessionID") and its first page ("pageData", the
 * page JSON of the report viewer); paging (the widget bar's bus targets 5/6/7 of that session)
 * asks the server for another page (op=fr_view, cmd=page_content). "currentPageIndex" in the
 * options (set by the zoom screen) opens on that page.
 */
public class IFReportWidget extends IFWidget {

    private static final int TARGET_PAGE_UP = 5;
    private static final int TARGET_PAGE_TURN = 6;
    private static final int TARGET_PAGE_DOWN = 7;

    private IFReportUI4ReportWidget reportUI;
    private final String reportSessionID;
    private int currentPageIndex = 1;
    private int totalPages = 1;
    private int showWidth;
    private int showHeight;

    /**
     * Only performed actions count. Target 5 goes back one page and 6 or 7 forward one; the range
     * check in gotoPage turns a step past either end into nothing.
     */
    private final IFActionEventResolver pageResolver = new IFActionEventResolver() {
        @Override
        public void resolve(IFActionEvent event) {
            if (event.type != IFActionEvent.TYPE_PERFORM) {
                return;
            }
            switch (event.target) {
                case TARGET_PAGE_UP:
                    gotoPage(currentPageIndex - 1);
                    break;
                case TARGET_PAGE_TURN:
                case TARGET_PAGE_DOWN:
                    gotoPage(currentPageIndex + 1);
                    break;
                default:
                    break;
            }
        }
    };

    public IFReportWidget(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, JSONObject options,
                          String sessionID, int entryinfoid, boolean appRelayout) {
        super(context, jsCx, parentScope, options, sessionID, entryinfoid, appRelayout);
        this.reportSessionID = this.options.optString("reportSessionID", sessionID);
        this.showWidth = this.options.optInt("width", 0);
        this.showHeight = this.options.optInt("height", 0);
        // A later registration for the same session replaces this one.
        IFActionEventBus.getInstance().newOrReplaceRegistry(null, reportSessionID, pageResolver);
        JSONObject pageData = this.options.optJSONObject("pageData");
        int wanted = this.options.optInt("currentPageIndex", 0);
        if (pageData != null) {
            showPage(pageData);
        }
        // totalPages comes from pageData, so with no pageData it stays 1 and any wanted page above
        // 1 is dropped by gotoPage. For example, pageData on page 1 of 4 with wanted 3 fetches
        // page 3.
        if (wanted > 0 && wanted != currentPageIndex) {
            gotoPage(wanted);
        }
    }

    private void showPage(JSONObject pageData) {
        // Both counts fall back to 1 when the page JSON lacks them.
        currentPageIndex = pageData.optInt("currentPageIndex", 1);
        totalPages = pageData.optInt("reportTotalPage", 1);
        // Each page gets a fresh view; the old one is removed first so only one report view is
        // attached at a time.
        if (reportUI != null) {
            removeView(reportUI);
        }
        // Hyperlinks go to the hosting context only when it implements the handler interface;
        // otherwise null is passed.
        IFHyperLinkDynamicHandler handler = getContext() instanceof IFHyperLinkDynamicHandler
                ? (IFHyperLinkDynamicHandler) getContext() : null;
        reportUI = new IFReportUI4ReportWidget(getContext(), jsCx, parentScope, options.optString("title", widgetName),
                pageData, reportSessionID, handler, entryinfoid, showWidth, showHeight, widgetName);
        addView(reportUI, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Runs after addView so the fixed frame parameters override the MATCH_PARENT ones just
        // given.
        fitReport();
    }

    /**
     * The report takes the widget's size (its own setDimension sizes it for a linear parent, so
     * the frame's parameters are put back).
     */
    private void fitReport() {
        // With a zero width or height, as when the options give none, the report keeps filling the
        // frame.
        if (reportUI != null && showWidth > 0 && showHeight > 0) {
            reportUI.setDimension(showWidth, showHeight);
            reportUI.setLayoutParams(new FrameLayout.LayoutParams(showWidth, showHeight));
        }
    }

    /**
     * Loads page pn (1-based) of the report; out of range does nothing.
     */
    public void gotoPage(int pn) {
        if (pn < 1 || pn > totalPages) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionID", reportSessionID);
        // Asks for the session's first report; pn is sent as text.
        params.put("reportIndex", "0");
        params.put("pn", String.valueOf(pn));
        IFNetworkHelper.loadJSONDataAsync(IFBaseFSConfig.getCurrentUrl(), "fr_view", "page_content", params, new Callback<JSONObject>() {
            @Override
            public void load(JSONObject data) {
                // A reply carrying an "exception" key counts as a failure, and the current page
                // and view stay as they were.
                if (data != null && !data.has("exception")) {
                    showPage(data);
                } else {
                    IFLogger.error("report widget page not loaded");
                }
            }

            @Override
            public void loadFail() {
                IFLogger.error("report widget page not loaded");
            }
        });
    }

    /**
     * Back on screen (an enlarged copy of this widget was closed): paging goes to this widget
     * again.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            // Re-registering puts paging back on this widget after another registration for the
            // same session replaced it.
            IFActionEventBus.getInstance().newOrReplaceRegistry(null, reportSessionID, pageResolver);
        }
    }

    public int getCurrentPageIndex() {
        return currentPageIndex;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public IFReportUI4ReportWidget getReportUI() {
        return reportUI;
    }

    @Override
    public boolean isReport() {
        return true;
    }

    @Override
    public void setDimension(int width, int height, boolean onChosenState, boolean isSingle) {
        super.setDimension(width, height, onChosenState, isSingle);
        // The new size is kept so later pages are fitted to it too.
        showWidth = width;
        showHeight = height;
        fitReport();
    }

    @Override
    public void release() {
        // Only a widget not opened from zoom removes the session's bus entry.
        if (!isFromZoom()) {
            IFActionEventBus.getInstance().removeRegistry(reportSessionID);
        }
    }
}
