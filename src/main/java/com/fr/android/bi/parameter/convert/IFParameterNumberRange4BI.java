/*
 * Number-range filter widget whose value is JSON text holding "min", "max", "closemin" and
 * "closemax". The label renders it as an inequality around a localized value word. For the server,
 * one type 50 item is built per non-empty dimension and collected under a combined type 80 filter
 * in the shared result JSON.
 */
package com.fr.android.bi.parameter.convert;

import android.content.Context;

import com.fr.android.bi.R;
import com.fr.android.bi.model.KeyCompat;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFResourceUtil;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFParameterNumberRange4BI extends IFParameter4BIBase {
    /**
     * Index 0 is used for a closed (inclusive) bound and index 1 for an open one. The reversed
     * pair mirrors this for the opposite direction.
     */
    private final static String[] COMPARE_SYMBOL = new String[]{"\u2264", "<"};
    private final static String[] COMPARE_SYMBOL_REVERSED = new String[]{"\u2265", ">"};

    public IFParameterNumberRange4BI(Context context, String mWidgetID, JSONObject initOptions, String sessionID) {
        super(context, mWidgetID, initOptions, sessionID);
    }

    @Override
    public int getImageID(Context context) {
        return R.drawable.fr_icon_figure_normal;
    }

    @Override
    public String getValue4Label() {
        // The default empty value stays the result when the value is empty, holds neither bound,
        // or fails to parse.
        String result = defaultEmptyValue;
        if (IFStringUtils.isNotEmpty(value)) {
            try {
                JSONObject valueObjcet = new JSONObject(value);
                String min = valueObjcet.optString("min");
                String max = valueObjcet.optString("max");
                String valueText = IFResourceUtil.getStringById(R.string.fr_parameter_value);
                if (IFStringUtils.isNotEmpty(max) || IFStringUtils.isNotEmpty(min)) {
                    // A missing bound is filled with the default empty value. For example,
                    // {"min":"10","closemin":true} gives "10≤" + the value word + "<" + the
                    // default, because closemax reads as false.
                    result = new StringBuilder()
                            .append(IFStringUtils.isEmpty(min) ? result : min)
                            .append(getCompareSymbol(valueObjcet.optBoolean("closemin")))
                            .append(valueText)
                            .append(getCompareSymbol(valueObjcet.optBoolean("closemax")))
                            .append(IFStringUtils.isEmpty(max) ? result : max)
                            .toString();
                }
            } catch (JSONException e) {
                IFLogger.error(e.getLocalizedMessage());
            }
        }
        return result;
    }

    private String getCompareSymbol(boolean para) {
        return para ? COMPARE_SYMBOL[0] : COMPARE_SYMBOL[1];
    }

    private String getReversedCompareSymbol(boolean para) {
        return para ? COMPARE_SYMBOL_REVERSED[0] : COMPARE_SYMBOL_REVERSED[1];
    }


    @Override
    protected int getFilterType() {
        return 50;
    }

    @Override
    public void addServerResultToJSON(JSONObject resultJSON) {
        // Without dimensions, resultJSON is left untouched.
        if (dimensions == null || dimensions.length() == 0) {
            return;
        }

        KeyCompat keyCompat = KeyCompat.get();
        try {
            // 组合条件
            resultJSON.put(keyCompat.filterType, 80);
            // Appending to an existing array keeps filter entries already placed in resultJSON by
            // other widgets.
            JSONArray filterValue = resultJSON.optJSONArray(keyCompat.filterValue);
            if (filterValue == null) {
                filterValue = new JSONArray();
            }

            Iterator<?> it = dimensions.keys();
            while (it.hasNext()) {
                String id = it.next().toString();
                JSONObject dimension = dimensions.optJSONObject(id);
                // Dimensions that are missing, not objects, or empty produce no item.
                if (dimension == null || dimension.length() <= 0) {
                    continue;
                }
                // _src 控件字段来源
                JSONObject filter_src_parameter = dimension.optJSONObject("_src");
                JSONObject filterItem = new JSONObject();
                filterItem.put(keyCompat.filterType, getFilterType());
                // Every item carries the same value; only "_src" differs per dimension.
                filterItem.put(keyCompat.filterValue, getJsonValue());
                filterItem.put("_src", filter_src_parameter);
                filterValue.put(filterItem);
            }
            resultJSON.put(keyCompat.filterValue, filterValue);
        } catch (JSONException e) {
            IFLogger.error(e.getLocalizedMessage());
        }
    }
}
