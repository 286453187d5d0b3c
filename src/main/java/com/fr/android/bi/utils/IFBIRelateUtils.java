package com.fr.android.bi.utils;

import com.fr.android.bi.model.IFBIBaseWidgetModel;
import com.fr.android.bi.model.dimension.IFBIDimensionModel;
import com.fr.android.bi.widget.BIBaseWidget;
import com.fr.android.bi.widget.table.model.IFBITableCell;
import com.fr.android.bi.widget.table.model.IFBITableData;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Linkage between BI widgets. A widget's "linkages" list [{"from": target id, "to": widget id,
 * "cids": [dimension ids]}] says which widgets a click on one of its targets filters.
 */
public class IFBIRelateUtils {

    private IFBIRelateUtils() {
    }

    /**
     * What a click filters in the linked widgets: {"filter": the clicked category values on the
     * used category dimensions and series values on the used series dimensions, joined with the
     * widget's own filter; "hasLinkage": whether the clicked target links anywhere}.
     * originalTargetId names the target (of another table) the link was made through, "" for the
     * clicked target itself.
     */
    public static JSONObject getRelateOptionsWithParam(BIBaseWidget widget, String[] seriesValues, String[] cateValues,
                                                       String originalTargetId, String targetId) {
        JSONObject result = new JSONObject();
        IFBIBaseWidgetModel model = widget.getWidgetModel();
        JSONArray filters = new JSONArray();
        addFilters(filters, model.getDimension1().getAllUsed(), cateValues, originalTargetId);
        addFilters(filters, model.getDimension2().getAllUsed(), seriesValues, originalTargetId);
        JSONObject filter = IFBIUtils.mergeFilterArray(widget.getFilter(), IFBIUtils.makeFilterArrayCommonFormat(filters));
        try {
            result.put("filter", filter);
            result.put("hasLinkage", isLinkage(widget.getWidgetOptions(), targetId));
        } catch (JSONException e) {
            IFLogger.error(e.getMessage());
        }
        return result;
    }

    private static void addFilters(JSONArray filters, List<IFBIDimensionModel> dimensions, String[] values, String originalTargetId) {
        if (values == null) {
            return;
        }
        int count = Math.min(values.length, dimensions.size());
        for (int i = 0; i < count; i++) {
            if (values[i] == null) {
                continue;
            }
            JSONObject item = IFBIDimensionUtils.createFilterItem(dimensions.get(i), values[i], originalTargetId);
            if (item.length() > 0) {
                filters.put(item);
            }
        }
    }

    /**
     * Whether one of the targets links anywhere: it is the source ("from") of a linkage of the
     * widget, or the calculated target a linkage goes through (its first "cids").
     */
    public static boolean isLinkage(JSONObject widget, String... targetIds) {
        JSONArray linkages = widget == null ? null : widget.optJSONArray("linkages");
        if (linkages == null || targetIds == null) {
            return false;
        }
        for (int i = 0; i < linkages.length(); i++) {
            JSONObject linkage = linkages.optJSONObject(i);
            if (linkage == null) {
                continue;
            }
            for (String targetId : targetIds) {
                JSONArray cids = linkage.optJSONArray("cids");
                if (IFStringUtils.equals(targetId, linkage.optString("from"))
                        || (cids != null && IFStringUtils.equals(targetId, cids.optString(0, null)))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The targets linked through the dimension (linkages whose first cid it is), each once in
     * the order of the linkages.
     */
    public static List<String> getMultipleRelateList(String dimensionId, IFBIBaseWidgetModel model) {
        List<String> list = new ArrayList<String>();
        JSONArray linkages = model.getLinkages();
        for (int i = 0; i < linkages.length(); i++) {
            JSONObject linkage = linkages.optJSONObject(i);
            JSONArray cids = linkage == null ? null : linkage.optJSONArray("cids");
            if (cids != null && IFStringUtils.equals(dimensionId, cids.optString(0))) {
                String from = linkage.optString("from");
                if (!list.contains(from)) {
                    list.add(from);
                }
            }
        }
        return list;
    }

    /**
     * A click on a value of a table: the row's values (top level first) filter the linked widgets
     * on the table's row dimensions, the column header's values on its column dimensions.
     */
    public static void doTableRelate(BIBaseWidget table, String targetId, IFBITableCell dimensionCell,
                                     IFBITableCell indicatorCell, IFBIRelateInterface relateInterface, IFBITableData tableData) {
        if (relateInterface == null) {
            return;
        }
        JSONObject options = getRelateOptionsWithParam(table, pathOf(indicatorCell), pathOf(dimensionCell), "", targetId);
        relateInterface.doTableRelate(options.optJSONObject("filter"), table.getBIWidgetId(), targetId);
    }

    private static String[] pathOf(IFBITableCell cell) {
        List<String> values = new ArrayList<String>();
        for (IFBITableCell c = cell; c != null; c = c.getParent()) {
            if (!c.isSummary()) {
                values.add(0, c.getValue());
            }
        }
        return values.toArray(new String[0]);
    }
}
