package com.fr.android.bi.utils;

import com.fr.android.bi.model.KeyCompat;
import com.fr.android.bi.model.dimension.IFBIDimensionModel;
import com.fr.android.bi.parameter.convert.IFParameter4BIBase;
import com.fr.android.bi.widget.BIBaseWidget;
import com.fr.android.utils.IFLinkManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * JSON the BI widgets send: the dashboard's parameter filter and the dates in dimension filters.
 */
public class IFJSONHelper4BI {

    private IFJSONHelper4BI() {
    }

    /**
     * Collects every filter widget's condition into one filter and keeps it as the session's
     * parameter result, which each widget adds to its data requests.
     */
    public static void updateParameter(List<IFParameter4BIBase> parameters, String sessionID) {
        JSONObject result = new JSONObject();
        if (parameters != null) {
            for (IFParameter4BIBase parameter : parameters) {
                if (parameter != null) {
                    parameter.addServerResultToJSON(result);
                }
            }
        }
        IFLinkManager.getHelper(sessionID).setParameterResult(result);
    }

    /**
     * Date conditions in the widget's dimension filters may be relative to today; they are
     * turned into the dates they stand for before the filters are sent.
     */
    public static void convertDimensionFilter(BIBaseWidget widget, String sessionID) {
        for (IFBIDimensionModel dimension : widget.getWidgetModel().getAllDimensionMap().values()) {
            convertFilter(dimension.getFilterValue(), sessionID);
        }
    }

    private static void convertFilter(JSONObject filter, String sessionID) {
        if (filter == null) {
            return;
        }
        KeyCompat keyCompat = KeyCompat.get();
        JSONArray children = filter.optJSONArray(keyCompat.filterValue);
        if (children != null) {
            for (int i = 0; i < children.length(); i++) {
                convertFilter(children.optJSONObject(i), sessionID);
            }
            return;
        }
        JSONObject value = filter.optJSONObject(keyCompat.filterValue);
        if (value != null) {
            IFBIDateUtils.convertComplexDate4DatePicker(value, sessionID);
        }
    }
}
