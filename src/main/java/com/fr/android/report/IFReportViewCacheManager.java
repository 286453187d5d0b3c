/*
 * Process-wide cache of report page state, kept in one list behind a singleton. pushPageInfo
 * replaces any equal entry with the new one at the end. getPageInfo finds an entry by five keys,
 * and release drops every entry of a session.
 */
package com.fr.android.report;

import android.support.annotation.Nullable;

import com.fr.android.ifbase.IFStringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 报表缓存
 */
public class IFReportViewCacheManager {
    private static final IFReportViewCacheManager ourInstance = new IFReportViewCacheManager();

    public static IFReportViewCacheManager getInstance() {
        return ourInstance;
    }

    private IFReportViewCacheManager() {
    }

    private List<IFCachedReportPages> pageInfoCaches = new ArrayList<IFCachedReportPages>();

    /**
     * Null is ignored. Every entry equal to current is removed before appending, so at most one
     * equal entry remains and the newest sits last.
     */
    public void pushPageInfo(IFCachedReportPages current) {
        if (current != null) {
            Iterator<IFCachedReportPages> it = pageInfoCaches.iterator();
            while (it.hasNext()) {
                IFCachedReportPages info = it.next();
                if (info.equals(current)) {
                    it.remove();
                }
            }
            pageInfoCaches.add(current);
        }
    }

    /**
     * Linear search that returns the first entry matching session, entry ID, page index, grid tag
     * and widget name, or null when nothing matches.
     */
    @Nullable
    public IFCachedReportPages getPageInfo(String sessionId, int entryId, int pageNum, String tag, String sourceName) {
        for (IFCachedReportPages pageInfo : pageInfoCaches) {
            if (IFStringUtils.equals(sessionId, pageInfo.getSessionID()) && entryId == pageInfo.getEntryID()
                    && pageInfo.getCurrentPageIndex() == pageNum && IFStringUtils.equals(tag, pageInfo.getGridTag())
                    && IFStringUtils.equals(sourceName, pageInfo.getWidgetName())) {
                return pageInfo;
            }
        }
        return null;
    }

    /**
     * Removes all entries for the session through the iterator, so removing during the loop does
     * not throw ConcurrentModificationException.
     */
    public void release(String sessionId) {
        Iterator<IFCachedReportPages> it = pageInfoCaches.iterator();
        while (it.hasNext()) {
            IFCachedReportPages info = it.next();
            if (IFStringUtils.equals(sessionId, info.getSessionID())) {
                it.remove();
            }
        }
    }
}
