/*
 * Two callbacks: doRelate takes a clicked value with target, source and field ids, and
 * doTableRelate takes a parameter map, page entry name and session.
 */
package com.fr.android.bi.utils;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IFBIRelateInterface {
    void doRelate(String clickedValue, String originalTargetId, String sourceId, JSONArray fieldIdArray);

    void doTableRelate(JSONObject parametersMap,String pageEntryName, String sessionID);
}
