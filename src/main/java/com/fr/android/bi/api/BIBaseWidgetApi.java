package com.fr.android.bi.api;

import android.widget.TextView;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.bi.R;
import com.fr.android.bi.widget.BIBaseWidget;
import com.fr.android.core.data.api.IFRequestError;
import com.fr.android.platform.utils.http.Callback;
import com.fr.android.platform.utils.http.IFNetworkHelper;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A BI widget's data: op=fr_bi&cmd=widget_data (or cmd=direct_widget_data for a server reading its
 * database directly) with the session and the widget's options as they are now (filters, view,
 * dimensions, page...). The answer is the data object; one with "exception" is a server error,
 * and one with "error" goes to the widget, which shows its own empty or old data.
 */
public class BIBaseWidgetApi {

    public static final String OP = "fr_bi";
    public static final String CMD_DATA = "widget_data";
    public static final String CMD_DIRECT_DATA = "direct_widget_data";

    private final BIBaseWidget widget;

    public BIBaseWidgetApi(BIBaseWidget widget) {
        this.widget = widget;
    }

    public void fetchData(JSONObjectCallback callback) {
        request(CMD_DATA, callback);
    }

    public void fetchDirectData(JSONObjectCallback callback) {
        request(CMD_DIRECT_DATA, callback);
    }

    private void request(String cmd, final JSONObjectCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionID", widget.getSessionID());
        params.put("widget", String.valueOf(widget.getWidgetOptions()));
        loadObject(cmd, params, callback);
    }

    /**
     * Either side's answer to an op=fr_bi request for an object.
     */
    interface ObjectAnswer {
        void onSuccess(JSONObject jsonObject);

        void onError(IFRequestError error);
    }

    /**
     * op=fr_bi&cmd=cmd with params; an answer with "exception" is a server error, no answer a
     * request error.
     */
    static void loadObject(String cmd, Map<String, String> params, final ObjectAnswer callback) {
        IFNetworkHelper.loadJSONDataAsync(IFBaseFSConfig.getCurrentUrl(), OP, cmd, params, new Callback<JSONObject>() {
            @Override
            public void load(JSONObject data) {
                if (data.has("exception")) {
                    callback.onError(new IFRequestError(IFRequestError.ERROR_SERVER, data.optString("exception")));
                } else {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void loadFail() {
                callback.onError(new IFRequestError(IFRequestError.ERROR_REQUEST, ""));
            }
        });
    }

    /**
     * The answer for a widget. By default data brings the widget's body back, and an error shows
     * "data loading failed" (with the server's message) in its place.
     */
    public static class JSONObjectCallback implements ObjectAnswer {

        private final BIBaseWidget widget;

        public JSONObjectCallback(BIBaseWidget widget) {
            this.widget = widget;
        }

        public void onSuccess(JSONObject jsonObject) {
            widget.setErrorView(null);
        }

        public void onError(IFRequestError error) {
            TextView errorView = new TextView(widget.getContext());
            String text = IFResourceUtil.getStringById(R.string.fr_data_loading_failed);
            if (error != null && error.getMessage().length() > 0) {
                text += "\n" + error.getMessage();
            }
            errorView.setText(text);
            errorView.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
            widget.setErrorView(errorView);
        }
    }
}
