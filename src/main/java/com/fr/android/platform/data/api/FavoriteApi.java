package com.fr.android.platform.data.api;

import android.content.Context;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.platform.data.bean.IFEntryNode;
import com.fr.android.platform.utils.http.IFNetworkHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds an entry to, or removes it from, the user's favourites on the report server
 * (op=fr_favorite, cmd=add or remove, with the entry's id, text and url). The server answers
 * {"favoriteid": n}: the new favourite's id, 0 once removed.
 */
public class FavoriteApi {

    public static final String OP = "fr_favorite";
    public static final String CMD_ADD = "add";
    public static final String CMD_REMOVE = "remove";

    /**
     * Told the favourite id the server answered, or that the request failed.
     */
    public interface Callback {

        void onSuccess(int favoriteId);

        void onFailed();
    }

    private final Context context;

    public FavoriteApi(Context context) {
        this.context = context;
    }

    public void doFavorite(IFEntryNode node, Callback callback) {
        send(CMD_ADD, node, callback);
    }

    public void doUnfavorite(IFEntryNode node, Callback callback) {
        send(CMD_REMOVE, node, callback);
    }

    private void send(String cmd, IFEntryNode node, final Callback callback) {
        if (node == null) {
            if (callback != null) {
                callback.onFailed();
            }
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", node.getId());
        params.put("text", node.getText());
        params.put("url", node.getUrl());
        String server = IFStringUtils.isEmpty(IFBaseFSConfig.getCurrentUrl()) ? IFBaseFSConfig.getBaseServerURL() : IFBaseFSConfig.getCurrentUrl();
        IFNetworkHelper.loadJSONDataAsync(server, OP, cmd, params, new com.fr.android.platform.utils.http.Callback<JSONObject>() {
            @Override
            public void load(JSONObject data) {
                if (callback == null) {
                    return;
                }
                if (data == null || data.has("exception") || !data.has("favoriteid")) {
                    callback.onFailed();
                } else {
                    callback.onSuccess(data.optInt("favoriteid"));
                }
            }

            @Override
            public void loadFail() {
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
    }
}
