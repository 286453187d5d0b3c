/*
 * Points the shared JS options at this widget's "location" option and the scope's "reportIndex",
 * both at construction and before every event, so its listener scripts run against this widget's
 * cell.
 */
package com.fr.android.parameter.convert;

import android.content.Context;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class IFParameter4Submit extends IFParameter {

    public IFParameter4Submit(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, String label, JSONObject initOptions, String sessionID) {
        super(context, jsCx, parentScope, label, initOptions, sessionID);
        makeSureUseCurrentCellJS();
    }

    @Override
    public int getImageID(Context context) {
        return 0;
    }

    /**
     * Uses report index 0 when the scope has no Integer "reportIndex"; with null initOptions
     * nothing changes.
     */
    public void makeSureUseCurrentCellJS() {
        if (initOptions != null) {
            options.setLocation(initOptions.optString("location"));
            try {
                options.setReportIndex((Integer) ((ScriptableObject) parentScope).get("reportIndex"));
            } catch (Exception e) {
                options.setReportIndex(0);
            }
        }
    }

    @Override
    public void fireEvent(String eventName) {
        makeSureUseCurrentCellJS();
        super.fireEvent(eventName);
    }
}
