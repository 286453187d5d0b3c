package com.fr.android.bi.utils;

import com.fr.android.bi.model.KeyCompat;
import com.fr.android.stable.IFLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Filters and layout of BI widgets. A filter is {filterType, filterValue}; type 80 joins the
 * filters listed in its value with "and".
 */
public class IFBIUtils {

    public static final int FILTER_AND = 80;

    private IFBIUtils() {
    }

    private static boolean isEmpty(JSONObject filter) {
        return filter == null || filter.length() == 0;
    }

    /**
     * Both filters joined with "and". Never null: without filters an empty object (no filter),
     * with one filter a copy of it.
     */
    public static JSONObject mergeFilterArray(JSONObject filter1, JSONObject filter2) {
        try {
            if (isEmpty(filter1) && isEmpty(filter2)) {
                return new JSONObject();
            }
            if (isEmpty(filter2)) {
                return new JSONObject(filter1.toString());
            }
            if (isEmpty(filter1)) {
                return new JSONObject(filter2.toString());
            }
            JSONArray filters = new JSONArray();
            filters.put(new JSONObject(filter1.toString()));
            filters.put(new JSONObject(filter2.toString()));
            return makeFilterArrayCommonFormat(filters);
        } catch (JSONException e) {
            IFLogger.error(e.getMessage());
            return new JSONObject();
        }
    }

    /**
     * The filters joined with "and"; null when there are none.
     */
    public static JSONObject makeFilterArrayCommonFormat(JSONArray filters) {
        if (filters == null || filters.length() == 0) {
            return null;
        }
        KeyCompat keyCompat = KeyCompat.get();
        JSONObject filter = new JSONObject();
        try {
            filter.put(keyCompat.filterType, FILTER_AND);
            filter.put(keyCompat.filterValue, filters);
        } catch (JSONException e) {
            IFLogger.error(e.getMessage());
        }
        return filter;
    }

    /**
     * One filter in the joined form the server takes; null stays null.
     */
    public static JSONObject makeFilterCommonFormat(JSONObject filter) {
        if (isEmpty(filter)) {
            return null;
        }
        if (filter.optInt(KeyCompat.get().filterType) == FILTER_AND) {
            return filter;
        }
        return makeFilterArrayCommonFormat(new JSONArray().put(filter));
    }

    /**
     * Whether widget1 comes before widget2 on the dashboard: higher up, or at the same height
     * further left (by their "bounds").
     */
    public static boolean verifyOrder(JSONObject widget1, JSONObject widget2) {
        JSONObject bounds1 = widget1.optJSONObject("bounds");
        JSONObject bounds2 = widget2.optJSONObject("bounds");
        if (bounds1 == null || bounds2 == null) {
            return bounds2 == null;
        }
        double top1 = bounds1.optDouble("top", 0);
        double top2 = bounds2.optDouble("top", 0);
        if (top1 != top2) {
            return top1 < top2;
        }
        return bounds1.optDouble("left", 0) <= bounds2.optDouble("left", 0);
    }

    /**
     * Gives every widget of the dashboard a "linkages" array (empty when it links to nothing),
     * so the grouping and relating code can read it unchecked.
     */
    public static void applyDefaultLinkage(JSONObject options) {
        JSONObject widgets = options == null ? null : options.optJSONObject("widgets");
        if (widgets == null) {
            return;
        }
        Iterator<String> keys = widgets.keys();
        while (keys.hasNext()) {
            JSONObject widget = widgets.optJSONObject(keys.next());
            if (widget != null && widget.optJSONArray("linkages") == null) {
                try {
                    widget.put("linkages", new JSONArray());
                } catch (JSONException e) {
                    IFLogger.error(e.getMessage());
                }
            }
        }
    }
}
