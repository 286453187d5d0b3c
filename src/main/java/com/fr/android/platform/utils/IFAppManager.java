/*
 * Writes the base and current server URLs of IFBaseFSConfig into an activity's saved-state Bundle
 * and puts them back after the activity is recreated. releaseSessionID clears the client state
 * tied to one session: link layouts, chart views and, when it is the current session, the current
 * session id.
 */
package com.fr.android.platform.utils;

import android.app.Activity;
import android.os.Bundle;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.utils.IFLinkManager;

/**
 * App-wide state of the viewer kept across a rebuilt activity (the server URLs) and the release of a
 * session's client-side state.
 */
public class IFAppManager {

    private static final String KEY_BASE_URL = "fr_base_server_url";
    private static final String KEY_CURRENT_URL = "fr_current_server_url";

    private IFAppManager() {
    }

    public static void saveInstanceState(Activity activity, Bundle outState) {
        if (outState != null) {
            outState.putString(KEY_BASE_URL, IFBaseFSConfig.getBaseServerURL());
            outState.putString(KEY_CURRENT_URL, IFBaseFSConfig.getCurrentUrl());
        }
    }

    public static void restoreInstanceState(Activity activity, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Each key is restored only when present, so a bundle without it leaves the configured
            // URL unchanged.
            if (savedInstanceState.containsKey(KEY_BASE_URL)) {
                IFBaseFSConfig.setBaseServerURL(savedInstanceState.getString(KEY_BASE_URL));
            }
            if (savedInstanceState.containsKey(KEY_CURRENT_URL)) {
                IFBaseFSConfig.setCurrentUrl(savedInstanceState.getString(KEY_CURRENT_URL));
            }
        }
    }

    /**
     * Forgets what the client linked under the session.
     */
    public static void releaseSessionID(String sessionID) {
        IFLinkManager.releaseSessionIDLayout(sessionID);
        IFChartManager.releaseAllChartsWithSessionID(sessionID);
        if (sessionID != null && sessionID.equals(IFContextManager.getCurrentSessionid())) {
            // The id is reset to the empty string, not null, which matches IFContextManager's
            // initial value.
            IFContextManager.setCurrentSessionid("");
        }
    }
}
