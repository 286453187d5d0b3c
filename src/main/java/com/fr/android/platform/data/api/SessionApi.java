package com.fr.android.platform.data.api;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.platform.utils.http.Callback;
import com.fr.android.platform.utils.http.IFNetworkHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sessions on the report server: closing one (op=closesessionid) frees what the server holds for
 * a screen that is gone.
 */
public class SessionApi {

    public static final String OP_CLOSE = "closesessionid";

    public interface SessionCallback {
        void onSuccess();

        void onFail();
    }

    private static final SessionApi INSTANCE = new SessionApi();

    private SessionApi() {
    }

    public static SessionApi getInstance() {
        return INSTANCE;
    }

    /**
     * Asks the current server to end the session; the callback (may be null) hears whether it
     * did. An empty id has nothing to close and counts as done.
     */
    public void closeSessionID(String sessionID, final SessionCallback callback) {
        if (IFStringUtils.isEmpty(sessionID)) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionID", sessionID);
        IFNetworkHelper.loadJSONDataAsync(IFBaseFSConfig.getCurrentUrl(), OP_CLOSE, null, params, new Callback<JSONObject>() {
            @Override
            public void load(JSONObject data) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void loadFail() {
                if (callback != null) {
                    callback.onFail();
                }
            }
        });
    }
}
