/*
 * Process-wide singleton holding cached form widgets, each keyed by session ID and entry ID.
 * Adding removes any entry with the same key and appends the new one at the end. A lookup returns
 * the first match, release drops every entry of a session, and releaseLast drops the most recently
 * added entry. The list is not synchronized.
 */
package com.fr.android.form;

import android.support.annotation.Nullable;

import com.fr.android.ifbase.IFStringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IFFormViewCacheManager {
    private static final IFFormViewCacheManager ourInstance = new IFFormViewCacheManager();
    private List<IFCachedFormWidgets> formCacheList = new ArrayList<IFCachedFormWidgets>();

    public static IFFormViewCacheManager getInstance() {
        return ourInstance;
    }

    private IFFormViewCacheManager() {
    }

    public void addFormCaches(IFCachedFormWidgets formCaches) {
        // Null caches are ignored.
        if (formCaches != null) {
            Iterator<IFCachedFormWidgets> iterator = formCacheList.iterator();
            while (iterator.hasNext()) {
                IFCachedFormWidgets cached = iterator.next();
                if (IFStringUtils.equals(cached.getSessionID(), formCaches.getSessionID()) &&
                        cached.getEntryID() == formCaches.getEntryID()) {
                    // Removing through the iterator avoids a ConcurrentModificationException, and
                    // every entry with the key is removed, not just the first.
                    iterator.remove();
                }
            }

            // Appending keeps the newest entry last. Example: after (s1,1), (s1,2), adding (s1,1)
            // again leaves (s1,2), (s1,1).
            formCacheList.add(formCaches);
        }
    }

    @Nullable
    public IFCachedFormWidgets getFormCaches(String sessionid, int entryid) {
        for(IFCachedFormWidgets cachedFormWidgets : formCacheList) {
            if (IFStringUtils.equals(sessionid, cachedFormWidgets.getSessionID()) &&
                    entryid == cachedFormWidgets.getEntryID()) {
                return cachedFormWidgets;
            }
        }

        // Null when no entry has both the session ID and the entry ID.
        return null;
    }

    public void release(String sessionid) {
        Iterator<IFCachedFormWidgets> iterator = formCacheList.iterator();
        while(iterator.hasNext()) {
            IFCachedFormWidgets formWidgets = iterator.next();
            if (IFStringUtils.equals(sessionid, formWidgets.getSessionID())) {
                iterator.remove();
            }
        }
    }

    public void releaseLast() {
        // An empty list makes this a no-op; otherwise the newest entry added by addFormCaches is
        // removed.
        int count = formCacheList == null ? 0 : formCacheList.size();
        if (count > 0) {
            formCacheList.remove(count - 1);
        }
    }

}
