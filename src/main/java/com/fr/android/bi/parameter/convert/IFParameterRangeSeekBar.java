/*
 * Range-slider filter widget whose value is JSON text with numeric "min" and "max". The label
 * shows them as "min-max". The server value is the same JSON with both bounds forced closed, sent
 * as type 50 items, one per dimension, under a combined type 80 filter that is appended to the
 * shared result JSON.
 */
package com.fr.android.bi.parameter.convert;

import android.content.Context;

import com.fr.android.bi.R;
import com.fr.android.bi.model.KeyCompat;
import com.fr.android.stable.IFLogger;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFParameterRangeSeekBar extends IFParameter4BIBase {

    public IFParameterRangeSeekBar(Context context, String mWidgetID, JSONObject initOptions, String sessionID) {
        super(context, mWidgetID, initOptions, sessionID);
    }

    @Override
    public int getImageID(Context context) {
        return R.drawable.fr_bi_filter_range_seek_bar;
    }

    @Override
    public String getValue4Label() {
        String result;

        // With no dimensions, or an empty value, the label falls back to the default empty value.
        if (dimensions == null || dimensions.length() == 0 || value.length() == 0) {
            result = this.defaultEmptyValue;
        } else {
            try {
                JSONObject valueObject = new JSONObject(value);
                if (valueObject.has("min") || valueObject.has("max")) {
                    double min = valueObject.optDouble("min");
                    double max = valueObject.optDouble("max");
                    // Spans wider than 1000 are shown truncated to integers, so 0.5 and 2000.7
                    // give "0-2000". Narrower spans keep the double form, so 1.0 and 5.5 give
                    // "1.0-5.5".
                    if ((max - min) > 1000) {
                        result = (int) min + "-" + (int) max;
                    } else {
                        result = min + "-" + max;
                    }

                } else {
                    result = this.defaultEmptyValue;
                }
            } catch (JSONException e) {
                IFLogger.error(e.getMessage());
                // Text that is not JSON is shown as it is.
                result = value;
            }
        }
        return result;
    }

    /**
     * Nothing is written for a widget without dimensions. Otherwise the outer type 80 and the array
     * are written even when no item is added.
     */
    @Override
    public void addServerResultToJSON(JSONObject resultJSON) {
        if (dimensions == null) {
            return;
        }
        KeyCompat keyCompat = KeyCompat.get();
        try {
            // 组合条件
            resultJSON.put(keyCompat.filterType, 80);
            JSONArray filterValue = resultJSON.optJSONArray(keyCompat.filterValue);
            if (filterValue == null) {
                filterValue = new JSONArray();
            }

            Iterator<?> it = dimensions.keys();
            while (it.hasNext()) {
                String id = it.next().toString();
                JSONObject dimension = dimensions.optJSONObject(id);
                if (dimension == null || dimension.length() <= 0) {
                    continue;
                }
                // An empty object here means the value could not be parsed, so this dimension
                // contributes no item.
                JSONObject value4BIServer = getValue4BIServer();
                if (value4BIServer.length() != 0) {
                    // _src 控件字段来源
                    JSONObject filter_src_parameter = dimension.optJSONObject("_src");
                    JSONObject filterItem = new JSONObject();
                    filterItem.put(keyCompat.filterType, getFilterType());
                    filterItem.put(keyCompat.filterValue, value4BIServer);
                    filterItem.put("_src", filter_src_parameter);
                    filterValue.put(filterItem);
                }
            }
            resultJSON.put(keyCompat.filterValue, filterValue);
        } catch (JSONException e) {
            IFLogger.error(e.getLocalizedMessage());
        }
    }

    @Override
    protected JSONObject getValue4BIServer() {
        JSONObject result;
        try {
            // Both bounds are always made inclusive, overwriting any closemin or closemax already
            // in the value. A parse failure yields an empty object, which the caller skips.
            result = new JSONObject(value);
            result.put("closemin", true);
            result.put("closemax", true);
        } catch (JSONException e) {
            IFLogger.error(e.getMessage());
            result = new JSONObject();
        }
        return result;
    }

    @Override
    protected int getFilterType() {
        // Uses the same filter code as the number-range widget.
        return 50;
    }
}
