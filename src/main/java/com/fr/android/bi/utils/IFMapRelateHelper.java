package com.fr.android.bi.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The regions of a map chart's data. A map's data lists its areas as {"data": [[{"x": region,
 * "name": shown name}]]}; a click gives the shown name and the linked widgets are filtered by the
 * regions behind it.
 */
public class IFMapRelateHelper {

    private JSONObject mapData;

    public void setMapData(JSONObject data) {
        this.mapData = data;
    }

    /**
     * The regions shown under the name; the name itself when the data does not list it.
     */
    public String[] getRegionNames(String name) {
        List<String> regions = new ArrayList<String>();
        JSONArray series = mapData == null ? null : mapData.optJSONArray("data");
        for (int i = 0; series != null && i < series.length(); i++) {
            JSONArray points = series.optJSONArray(i);
            for (int j = 0; points != null && j < points.length(); j++) {
                JSONObject point = points.optJSONObject(j);
                if (point != null && name != null && name.equals(point.optString("name"))) {
                    String region = point.optString("x");
                    if (!regions.contains(region)) {
                        regions.add(region);
                    }
                }
            }
        }
        if (regions.isEmpty()) {
            regions.add(name);
        }
        return regions.toArray(new String[regions.size()]);
    }
}
