package com.fr.android.bi.api;

import android.content.Context;
import android.support.annotation.Nullable;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.core.data.api.IFRequestError;
import com.fr.android.platform.utils.IFContextManager;
import com.fr.android.platform.utils.http.Callback;
import com.fr.android.platform.utils.http.IFNetworkHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Real-time BI: before a real-time widget asks for data, the server brings its cube of the
 * widget's table up to date (cmd=update_cube), or, reading the database directly, names the SQL
 * parameters the widgets may fill (cmd=get_sql_parameters, an array of {"text", "type"}).
 */
public class BIRealTimeApi {

    public static final String CMD_UPDATE_CUBE = "update_cube";
    public static final String CMD_SQL_PARAMETERS = "get_sql_parameters";

    private final Context context;

    public BIRealTimeApi(Context context) {
        this.context = context;
    }

    public void getAllSqlParameters(final JSONArrayCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionID", IFContextManager.bisessionID);
        IFNetworkHelper.loadJSONArrayAsync(IFBaseFSConfig.getCurrentUrl(), BIBaseWidgetApi.OP, CMD_SQL_PARAMETERS, params, new Callback<JSONArray>() {
            @Override
            public void load(JSONArray data) {
                callback.onSuccess(data);
            }

            @Override
            public void loadFail() {
                callback.onError(new IFRequestError(IFRequestError.ERROR_REQUEST, ""));
            }
        });
    }

    public void updateCube(String sessionID, String tableID, final JSONObjectCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionID", sessionID);
        params.put("tableId", tableID);
        BIBaseWidgetApi.loadObject(CMD_UPDATE_CUBE, params, callback);
    }

    /**
     * Both answers do nothing by default.
     */
    public static class JSONArrayCallback {
        public void onSuccess(@Nullable JSONArray jsonArray) {
        }

        public void onError(IFRequestError error) {
        }
    }

    public static class JSONObjectCallback implements BIBaseWidgetApi.ObjectAnswer {
        public void onSuccess(@Nullable JSONObject jsonObject) {
        }

        public void onError(IFRequestError error) {
        }
    }
}
