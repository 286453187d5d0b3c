/*
 * Text-selection filter widget whose value is JSON text with an integer "type" and a "value" array
 * of chosen items. The label joins the items and prefixes the not-belong-to string when the type
 * is 2. The server receives type 32 items, one per non-empty dimension, under a combined type 80
 * filter appended to the shared result JSON.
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

public class IFParameterTextBI extends IFParameter4BIBase {

    public IFParameterTextBI(Context context, String mWidgetID, JSONObject initOptions, String sessionID) {
        super(context, mWidgetID, initOptions, sessionID);
    }

    @Override
    public int getImageID(Context context) {
        return R.drawable.fr_icon_down_normal;
    }

    @Override
    public void setValue(String value) {
        // Stores the raw string only; parsing happens each time the label or the server value is
        // built.
        this.value = value;
    }

    @Override
    public String getValue4Label() {
        if (IFStringUtils.isNotEmpty(value)) {
            try {
                JSONObject valueObject = new JSONObject(value);
                // The label is rebuilt into the mobileLabel field on every call, starting from the
                // prefix chosen by the type.
                int resultType = valueObject.optInt("type");
                if (resultType == 2){
                    mobileLabel = IFResourceUtil.getStringById(R.string.fr_not_belong_to);
                }else{
                    mobileLabel = "";
                }
                JSONArray valueArray = valueObject.optJSONArray("value");
                // A missing "value" array throws here, and the catch below lets the method return
                // the default empty value.
                if (valueArray.length() > 0) {
                    for (int i = 0; i < valueArray.length(); i++) {
                        // Items are joined with a full-width comma, so type 1 with ["a","b"] gives
                        // "a，b", and type 2 gives the prefix followed by "a，b".
                        mobileLabel = new StringBuilder()
                                .append(mobileLabel)
                                .append(i == 0 ? valueArray.optString(i) : "，" + valueArray.optString(i)).toString();
                        // The check first passes at index 51, so at most 52 items are shown before
                        // "..." is appended.
                        if (i>50){
                            return mobileLabel+"...";
                        }
                    }
                    return mobileLabel;
                }else if (IFResourceUtil.getStringById(R.string.fr_not_belong_to).equals(mobileLabel)){
                    mobileLabel = IFResourceUtil.getStringById(R.string.fr_bi_text_all_picked);
                    return mobileLabel;
                }
            } catch (Exception e) {
                IFLogger.error(e.getLocalizedMessage());
            }
        }
        return defaultEmptyValue;
    }

    @Override
    protected int getFilterType() {
        return 32;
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
                JSONObject filterObject = getValue4BIServer();
                // An empty value skips every dimension, but the outer type 80 and the array are
                // still written.
                if (filterObject.length() == 0) {
                    continue;
                }

                // _src 控件字段来源
                JSONObject filter_src_parameter = dimension.optJSONObject("_src");

                JSONObject filterItem = new JSONObject();
                filterItem.put(keyCompat.filterType, getFilterType());
                filterItem.put(keyCompat.filterValue, filterObject);
                filterItem.put("_src", filter_src_parameter);
                filterValue.put(filterItem);
            }
            resultJSON.put(keyCompat.filterValue, filterValue);
        } catch (JSONException e) {
            IFLogger.error(e.getLocalizedMessage());
        }
    }

    /**
     * Starts from initOptions' own "value" object, when present, and overwrites "type" and "value" in place. Any
     * other keys in it are sent unchanged, and initOptions keeps the latest selection. An empty
     * value returns an empty object.
     */
    @Override
    protected JSONObject getValue4BIServer() {
        JSONObject result = new JSONObject();
        if (IFStringUtils.isNotEmpty(value)) {
            try {
                JSONObject valueObject = new JSONObject(value);
                int resultType = valueObject.optInt("type");
                JSONObject initValue = initOptions.optJSONObject("value");
                if (initValue != null) {
                    result = initValue;
                }
                result.put("type", resultType);
                result.put("value", valueObject.optJSONArray("value"));
            } catch (JSONException e) {
                IFLogger.error(e.getLocalizedMessage());
            }
        }
        return result;
    }
}
