/*
 * Keeps one IFFormLinkHelper per report/form session in static maps keyed by session id, and
 * passes each widget, dependence and parameter call on to that session's helper. Every delegating
 * method goes through getHelper, so any of them creates a helper when the session has none, and a
 * null id shares the "" entry. releaseSessionIDLayout drops a session's helper and its current
 * chart view together.
 */
package com.fr.android.utils;

import com.fr.android.base.IFBaseWidget;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The link helpers of the open report/form sessions (see IFFormLinkHelper), by session id. A
 * session's layout is released when its screen goes.
 */
public class IFLinkManager {

    /**
     * Session id to helper. Entries stay until releaseSessionIDLayout, which skips null, so the ""
     * entry made for null ids is never removed by it.
     */
    private static final Map<String, IFFormLinkHelper> helpers = new HashMap<String, IFFormLinkHelper>();
    private static final Map<String, Object> currentChartViews = new HashMap<String, Object>();

    private IFLinkManager() {
    }

    public static synchronized void addHelper(String sessionID, IFFormLinkHelper helper) {
        if (sessionID != null && helper != null) {
            helpers.put(sessionID, helper);
        }
    }

    /**
     * The helper of the session, created on first use.
     */
    public static synchronized IFFormLinkHelper getHelper(String sessionID) {
        // A null id is stored under "", so every caller without a session shares one helper.
        String key = sessionID == null ? "" : sessionID;
        IFFormLinkHelper helper = helpers.get(key);
        if (helper == null) {
            helper = new IFFormLinkHelper();
            helpers.put(key, helper);
        }
        return helper;
    }

    public static synchronized boolean hasSession(String sessionID) {
        // Any earlier getHelper call for the id, including one made by the delegating methods
        // below, makes this true.
        return sessionID != null && helpers.containsKey(sessionID);
    }

    public static void addWidget(IFBaseWidget widget, String sessionID) {
        getHelper(sessionID).addWidget(widget);
    }

    public static IFBaseWidget getWidget(String name, String sessionID) {
        return getHelper(sessionID).getWidget(name);
    }

    public static void addDependence(JSONObject options, String sessionID) {
        getHelper(sessionID).addDependence(options);
    }

    public static JSONObject getWidgetOptions(String name, String sessionID) {
        return getHelper(sessionID).getWidgetOptions(name);
    }

    public static void setParameterList(List<IFBaseWidget> list, String sessionID) {
        getHelper(sessionID).setParameterList(list);
    }

    public static List<IFBaseWidget> getParameterList(String sessionID) {
        // A copy, so callers can change the returned list without changing the helper's list.
        return new ArrayList<IFBaseWidget>(getHelper(sessionID).getParameterList());
    }

    public static void setParaNameList(List<String> names, String sessionID) {
        getHelper(sessionID).setParaNameList(names);
    }

    public static JSONObject getParameterResult(String sessionID) {
        // The helper's own object, not a copy, so later updateParameters calls on the helper show
        // through it.
        return getHelper(sessionID).getParameterResult();
    }

    /**
     * Forgets everything linked under the session.
     */
    public static synchronized void releaseSessionIDLayout(String sessionID) {
        if (sessionID != null) {
            helpers.remove(sessionID);
            currentChartViews.remove(sessionID);
        }
    }

    /**
     * The chart the user touches now on the session's screen (a chart.IFChartWebEvent, which the
     * screen asks before it scrolls).
     */
    public static synchronized void setCurrentChartView(String sessionID, Object chartView) {
        currentChartViews.put(sessionID == null ? "" : sessionID, chartView);
    }
}
