/*
 * Turns the server's JSON array of module descriptors into a name-to-ServerModel map for
 * ServerInfoManager. Each array element supplies name, version and build fields. When the array is
 * absent, the server is treated as an older one, and the map gets fixed BI and REPORT entries with
 * preset version codes instead.
 */
package com.fr.android.core.server;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerModelParser {
    
    private static final String KEY_NAME = "name";
    private static final String KEY_VERSION = "version";
    private static final String KEY_BUILD_TIME = "build";
    
    private ServerModelParser() {}

    /**
     * optString returns "" for an absent key. An element without a version therefore keeps code 0,
     * and one without a name is stored under "". When two elements share a name, the later one
     * replaces the earlier.
     */
    public static Map<String, ServerModel> parse(JSONArray support) {
        Map<String, ServerModel> map = new HashMap<>();
        if(support == null) {
            oldVersionCompat(map);
        } else {
            int n = support.length();
            for(int i = 0; i < n; i++) {
                JSONObject obj = support.optJSONObject(i);
                String name = obj.optString(KEY_NAME);
                String version = obj.optString(KEY_VERSION);
                String buildTime = obj.optString(KEY_BUILD_TIME);
                ServerModel model = new ServerModel();
                model.setName(name);
                model.setVersionName(version);
                model.setBuildTime(buildTime);
                map.put(name, model);
            }
        }
        return map;
    }
    
    /**
     * BI gets 0 and REPORT gets 799, so checks such as code >= V4_0_2 (402) or code >= V8_0_0
     * (800) come out false for both.
     */
    private static void oldVersionCompat(Map<String , ServerModel> modelMap) {
        ServerModel bi = new ServerModel();
        bi.setName(ServerModel.BI);
        bi.setVersionCode(VersionCodes.BI.BELOW_4_0_2);
        modelMap.put(bi.getName(), bi);
        ServerModel report = new ServerModel();
        report.setName(ServerModel.REPORT);
        report.setVersionCode(VersionCodes.Report.BELOW_8_0_0);
        modelMap.put(report.getName(), report);
    }
    
}
