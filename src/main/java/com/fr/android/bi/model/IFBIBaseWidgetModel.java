package com.fr.android.bi.model;

import com.fr.android.bi.model.dimension.IFBIDimensionGroup;
import com.fr.android.bi.model.dimension.IFBIDimensionModel;
import com.fr.android.bi.model.drill.IFBIDrillHistory;
import com.fr.android.stable.IFLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A BI widget as the screen works with it, read from the widget's JSON in the dashboard's
 * popConfig: {"widgetName" (its id), "name" (title), "type", "view": {region: [dimension ids]},
 * "dimensions": {id: dimension}, "settings", "linkages": [{"from", "to", "cids"}], "clicked"}.
 * The view regions are "10000" (categories / rows), "20000" (series / columns) and "30000",
 * "30001", "30002" (targets). Drilling and the dimension settings change the regions and the
 * "used" flags; toJSON() (and toString()) give the widget JSON with those changes.
 */
public class IFBIBaseWidgetModel {

    public static final String REGION_DIMENSION1 = "10000";
    public static final String REGION_DIMENSION2 = "20000";
    public static final String REGION_TARGET1 = "30000";
    public static final String REGION_TARGET2 = "30001";
    public static final String REGION_TARGET3 = "30002";
    private static final String[] REGIONS = {REGION_DIMENSION1, REGION_DIMENSION2, REGION_TARGET1, REGION_TARGET2, REGION_TARGET3};

    private final JSONObject options;
    private final Map<String, IFBIDimensionModel> allDimensions = new LinkedHashMap<String, IFBIDimensionModel>();
    private final Map<String, IFBIDimensionGroup> groups = new LinkedHashMap<String, IFBIDimensionGroup>();
    private final IFBIDrillHistory drillHistory = new IFBIDrillHistory();
    private final Settings settings;
    private JSONObject linkedWidget;

    public IFBIBaseWidgetModel(JSONObject options) {
        this.options = options == null ? new JSONObject() : options;
        this.settings = new Settings(this.options.optJSONObject("settings"));
        JSONObject view = this.options.optJSONObject("view");
        JSONObject dimensions = this.options.optJSONObject("dimensions");
        for (String region : REGIONS) {
            IFBIDimensionGroup group = new IFBIDimensionGroup(region);
            groups.put(region, group);
            JSONArray ids = view == null ? null : view.optJSONArray(region);
            for (int i = 0; ids != null && i < ids.length(); i++) {
                String id = ids.optString(i);
                JSONObject dimension = dimensions == null ? null : dimensions.optJSONObject(id);
                if (dimension != null && !allDimensions.containsKey(id)) {
                    IFBIDimensionModel model = new IFBIDimensionModel(id, region, dimension);
                    allDimensions.put(id, model);
                    group.add(model);
                }
            }
        }
    }

    public String getWidgetID() {
        return options.optString("widgetName");
    }

    public String getWidgetTitle() {
        return options.optString("name", options.optString("title"));
    }

    public int getType() {
        return options.optInt("type");
    }

    public Settings getSettings() {
        return settings;
    }

    public IFBIDimensionGroup getDimension1() {
        return groups.get(REGION_DIMENSION1);
    }

    public IFBIDimensionGroup getDimension2() {
        return groups.get(REGION_DIMENSION2);
    }

    public IFBIDimensionGroup getTarget1() {
        return groups.get(REGION_TARGET1);
    }

    public IFBIDimensionGroup getTarget2() {
        return groups.get(REGION_TARGET2);
    }

    public IFBIDimensionGroup getTarget3() {
        return groups.get(REGION_TARGET3);
    }

    /**
     * Every dimension and target by id.
     */
    public Map<String, IFBIDimensionModel> getAllDimensionMap() {
        return allDimensions;
    }

    public IFBIDrillHistory getDrillHistory() {
        return drillHistory;
    }

    /**
     * Never null.
     */
    public JSONArray getLinkages() {
        JSONArray linkages = options.optJSONArray("linkages");
        return linkages == null ? new JSONArray() : linkages;
    }

    /**
     * The table the widget's data comes from: that of its first dimension or target.
     */
    public String getDBTableID() {
        for (IFBIDimensionModel model : allDimensions.values()) {
            String tableId = model.getSrc().toJSON().optString("tableId");
            if (tableId.length() > 0) {
                return tableId;
            }
        }
        return "";
    }

    /**
     * The widget whose click filters this one now (its model JSON).
     */
    public void setLinkedWidget(JSONObject linkedWidget) {
        this.linkedWidget = linkedWidget;
    }

    /**
     * Whether the title bar's pager shows the total page count as well.
     */
    public boolean showTotalPage() {
        return settings.json.optBoolean("showTotalPage", false);
    }

    /**
     * The widget JSON with the current regions, dimension states and linked widget.
     */
    public JSONObject toJSON() {
        try {
            JSONObject json = new JSONObject(options.toString());
            JSONObject view = new JSONObject();
            JSONObject dimensions = new JSONObject();
            for (Map.Entry<String, IFBIDimensionGroup> entry : groups.entrySet()) {
                List<IFBIDimensionModel> values = entry.getValue().values();
                if (values.isEmpty()) {
                    continue;
                }
                JSONArray ids = new JSONArray();
                for (IFBIDimensionModel model : values) {
                    ids.put(model.getID());
                    dimensions.put(model.getID(), model.toJSON());
                }
                view.put(entry.getKey(), ids);
            }
            JSONObject oldDimensions = options.optJSONObject("dimensions");
            if (oldDimensions != null) {
                Iterator<String> keys = oldDimensions.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (!dimensions.has(key)) {
                        dimensions.put(key, oldDimensions.opt(key));
                    }
                }
            }
            json.put("view", view);
            json.put("dimensions", dimensions);
            if (!json.has("clicked")) {
                json.put("clicked", new JSONObject());
            }
            if (linkedWidget != null) {
                json.put("linkedWidget", linkedWidget);
            }
            return json;
        } catch (JSONException e) {
            IFLogger.error(e.getMessage());
            return options;
        }
    }

    @Override
    public String toString() {
        return toJSON().toString();
    }

    /**
     * The widget's "settings": {"widgetBG": {"type" (1 = a colour), "value" ("#rrggbb")},
     * "namePos" (2 = title centred), "transferFilter" (pass the widget's own filter on to the
     * widgets it links to)}.
     */
    public static class Settings {
        private final JSONObject json;

        Settings(JSONObject json) {
            this.json = json == null ? new JSONObject() : json;
        }

        private JSONObject background() {
            JSONObject background = json.optJSONObject("widgetBG");
            return background == null ? new JSONObject() : background;
        }

        public int getBackgroundType() {
            return background().optInt("type");
        }

        public String getBackgroundColor() {
            return background().optString("value");
        }

        public boolean isTitleCenter() {
            return json.optInt("namePos") == 2;
        }

        public boolean isTransferFilter() {
            return json.optBoolean("transferFilter", true);
        }
    }
}
