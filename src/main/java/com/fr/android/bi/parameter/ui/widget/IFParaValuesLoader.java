package com.fr.android.bi.parameter.ui.widget;

import com.fr.android.bi.api.BIBaseWidgetApi;
import com.fr.android.platform.utils.http.Callback;
import com.fr.android.platform.utils.http.IFNetworkHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The values a filter widget can pick from: op=fr_bi&cmd=filter_values with the session and the
 * widget's options (its dimension names the field; its "filter" the other filters). The answer is
 * {"values": [the field's distinct values], "min", "max" (for a number field)}; a failed load
 * gives an empty object.
 */
final class IFParaValuesLoader {

    static final String CMD_VALUES = "filter_values";

    interface Receiver {
        void onValues(JSONObject answer);
    }

    private IFParaValuesLoader() {
    }

    static void load(String serverUrl, String sessionID, JSONObject options, final Receiver receiver) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionID", sessionID);
        params.put("widget", options.toString());
        IFNetworkHelper.loadJSONDataAsync(serverUrl, BIBaseWidgetApi.OP, CMD_VALUES, params, new Callback<JSONObject>() {
            @Override
            public void load(JSONObject data) {
                receiver.onValues(data == null ? new JSONObject() : data);
            }

            @Override
            public void loadFail() {
                receiver.onValues(new JSONObject());
            }
        });
    }

    /**
     * The widget's value as an object, whether it is kept as an object or as JSON text.
     */
    static JSONObject readValue(JSONObject options) {
        Object value = options.opt("value");
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        try {
            return new JSONObject(String.valueOf(value));
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
