package com.fr.android.platform.index;

import android.app.Activity;

import com.fr.android.platform.data.IFOEMConstants;
import com.fr.android.platform.utils.http.Callback;
import com.fr.android.platform.utils.http.IFNetworkHelper;
import com.fr.android.stable.IFLogger;

import org.json.JSONObject;

/**
 * The viewer's main page; here only its check for a newer app version.
 */
public abstract class IFMainPageAbstract {

    /**
     * Asks the OEM check-version address (when there is one) for the newest version and logs when
     * it differs from this one.
     */
    public static void dealNewVersion(final Activity activity) {
        String url = IFOEMConstants.getOemCheckVersionUrl();
        if (url == null || url.length() == 0) {
            return;
        }
        IFNetworkHelper.loadJSONDataAsync(url, null, null, null, new Callback<JSONObject>() {
            @Override
            public void load(JSONObject data) {
                String version = data == null ? "" : data.optString("version");
                if (version.length() > 0 && !version.equals(IFOEMConstants.getOEMVersionInfo())) {
                    IFLogger.info("new version " + version + " at " + IFOEMConstants.getOemDownloadUrl());
                }
            }

            @Override
            public void loadFail() {
            }
        });
    }
}
