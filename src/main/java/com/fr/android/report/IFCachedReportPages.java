package com.fr.android.report;

import com.fr.android.ifbase.IFStringUtils;

import org.json.JSONObject;

/**
 * A report page kept by IFReportViewCacheManager: its session, entry, page number, the grid it was
 * shown in (tag) and the widget it belongs to (for a report inside a form), with the page JSON.
 */
public class IFCachedReportPages {

    private final String sessionID;
    private final int entryID;
    private final int currentPageIndex;
    private final String gridTag;
    private final String widgetName;
    private final JSONObject pageContent;

    public IFCachedReportPages(String sessionID, int entryID, int currentPageIndex, String gridTag, String widgetName, JSONObject pageContent) {
        this.sessionID = sessionID;
        this.entryID = entryID;
        this.currentPageIndex = currentPageIndex;
        this.gridTag = gridTag;
        this.widgetName = widgetName;
        this.pageContent = pageContent;
    }

    public String getSessionID() {
        return sessionID;
    }

    public int getEntryID() {
        return entryID;
    }

    public int getCurrentPageIndex() {
        return currentPageIndex;
    }

    public String getGridTag() {
        return gridTag;
    }

    public String getWidgetName() {
        return widgetName;
    }

    /**
     * The same page: session, entry, page number, grid and widget all equal.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IFCachedReportPages)) {
            return false;
        }
        IFCachedReportPages other = (IFCachedReportPages) o;
        return IFStringUtils.equals(sessionID, other.sessionID) && entryID == other.entryID
                && currentPageIndex == other.currentPageIndex && IFStringUtils.equals(gridTag, other.gridTag)
                && IFStringUtils.equals(widgetName, other.widgetName);
    }

    @Override
    public int hashCode() {
        return (sessionID == null ? 0 : sessionID.hashCode()) * 31 + currentPageIndex;
    }
}
