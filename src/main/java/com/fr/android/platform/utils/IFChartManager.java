/*
 * Holds chart views per session id in one map guarded by the class lock. Releasing a session
 * removes its entry and detaches each of its views that has a ViewGroup parent.
 */
package com.fr.android.platform.utils;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chart views shown for each session; released (detached from their parents) with the session.
 */
public class IFChartManager {

    private static final Map<String, List<View>> charts = new HashMap<String, List<View>>();

    private IFChartManager() {
    }

    public static synchronized void releaseAllChartsWithSessionID(String sessionID) {
        // remove both fetches and drops the list, so a second release of the same id does nothing;
        // a null id is skipped.
        List<View> list = sessionID == null ? null : charts.remove(sessionID);
        if (list != null) {
            for (View chart : list) {
                if (chart.getParent() instanceof android.view.ViewGroup) {
                    ((android.view.ViewGroup) chart.getParent()).removeView(chart);
                }
            }
        }
    }
}
