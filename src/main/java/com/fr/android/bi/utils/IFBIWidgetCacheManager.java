package com.fr.android.bi.utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The last data each widget received, per screen (the context's string) and widget title, so a
 * widget rebuilt on the same screen (rotation, zoom) can show it again without a request.
 */
public class IFBIWidgetCacheManager {

    private static final IFBIWidgetCacheManager INSTANCE = new IFBIWidgetCacheManager();

    private final Map<String, Map<String, JSONObject>> caches = new HashMap<String, Map<String, JSONObject>>();

    private IFBIWidgetCacheManager() {
    }

    public static IFBIWidgetCacheManager getInstance() {
        return INSTANCE;
    }

    public synchronized void cacheTableData(String contextKey, String title, JSONObject data) {
        Map<String, JSONObject> screen = caches.get(contextKey);
        if (screen == null) {
            screen = new HashMap<String, JSONObject>();
            caches.put(contextKey, screen);
        }
        screen.put(title, data);
    }

    /**
     * null when nothing was cached for the widget on that screen.
     */
    public synchronized JSONObject getTableCache(String contextKey, String title) {
        Map<String, JSONObject> screen = caches.get(contextKey);
        return screen == null ? null : screen.get(title);
    }
}
