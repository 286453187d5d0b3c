/*
 * Reads a widget's option flags once, in the constructor, and exposes them read-only. Missing keys
 * default to false, except async, which defaults to true. type uses optString, so a missing key
 * gives an empty string.
 */
package com.fr.android.form.data;

import org.json.JSONObject;

public class IFDataConfigHelper {

    private boolean canCustomData;
    private IFDataProvider dataHost;
    protected String type;
    private boolean isAsync;
    private boolean isReturnFullPath = false;
    private boolean isMultiSelection;
    private boolean selectLeafOnly;

    public IFDataConfigHelper(IFTreeDataProvider host, JSONObject widgetOption) {
        canCustomData = widgetOption.optBoolean("customData", false);
        type = widgetOption.optString("type");
        isReturnFullPath = widgetOption.optBoolean("returnFullPath", false);
        isAsync = widgetOption.optBoolean("async", true);
        // Read from the "mutiSelection" key; an absent key means single selection.
        isMultiSelection = widgetOption.optBoolean("mutiSelection");
        selectLeafOnly = widgetOption.optBoolean("selectLeafOnly");
    }

    public boolean canCustomData() {
        return canCustomData;
    }

    public boolean isAsync() {
        return isAsync;
    }

    public boolean isReturnFullPath() {
        return isReturnFullPath;
    }

    public boolean isSelectLeafOnly() {
        return selectLeafOnly;
    }

    public boolean isMultiSelection() {
        return isMultiSelection;
    }
}
