package com.fr.android.bi.ui;

import org.json.JSONObject;

/**
 * A widget of a BI dashboard as the form sees it: its id in the dashboard, and the parameter
 * filter the form pushes to it.
 */
public interface IFBIWidgetInterface {

    void doFilterParameter(JSONObject filter);

    String getBIWidgetId();
}
