/*
 * Bridge between a chart web page and the native code. Calls from the page's JavaScript and from
 * native code post work to a Handler, which then calls back into the page with show, refreshData
 * or resize. The current options and widget JSON are the shared state that those scripts read.
 * Chart clicks arrive as JSON in doHyper. The click is reduced to category and series names and
 * values, and these go to the optional relate and drill callbacks. Which JSON keys are read
 * depends on the widget type and on whether the web view is in compat mode.
 */
package com.fr.android.bi.script;

import android.os.Handler;
import android.support.annotation.Nullable;
import android.webkit.JavascriptInterface;

import com.fr.android.bi.ui.IFChartWebView4BI;
import com.fr.android.bi.utils.IFBIDrillInterface;
import com.fr.android.bi.utils.IFBIRelateInterface;
import com.fr.android.bi.utils.IFBIRelateUtils;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFJSJavaScriptInterface4BI {


    private JSONObject widget;
    /**
     * Chart options passed to the page; changeData replaces it together with widget.
     */
    private JSONObject options;
    private IFChartWebView4BI webView;

    private IFBIRelateInterface relateInterface;
    private IFBIDrillInterface drillInterface;

    public IFJSJavaScriptInterface4BI(JSONObject widget, JSONObject options, IFChartWebView4BI webView) {
        this.widget = widget;
        this.options = options;
        this.webView = webView;
    }
    /**
     * A Handler created without a Looper binds to the constructing thread, so posted runnables run
     * there rather than on the JavaScript bridge thread.
     */
    private Handler loadHandler = new Handler();

    private Runnable loadRun = new Runnable() {
        @Override
        public void run() {
            if (webView != null) {
                // In compat mode the page's show function also receives the widget JSON as a
                // second argument.
                if (webView.isNeedCompat()) {
                    webView.loadBack("javascript:show(" + String.valueOf(options) + "," + String.valueOf(widget) + ")");
                } else {
                    webView.loadBack("javascript:show(" + String.valueOf(options) + ")");
                }
            }
            // Clears any further queued copies of this runnable, so several loadOptions calls made
            // before it runs lead to a single show call.
            getLoadHandler().removeCallbacks(loadRun);
        }
    };
    private Runnable refreshData = new Runnable() {
        @Override
        public void run() {
            if (webView != null) {
                if (webView.isNeedCompat()) {
                    webView.loadBack("javascript:refreshData(" + String.valueOf(options) + "," + String.valueOf(widget) + ")");
                } else {
                    webView.loadBack("javascript:refreshData(" + String.valueOf(options) + ")");
                }
            }
            // As with loadRun, repeated changeData posts that are still pending collapse into one
            // refresh, which uses the latest options and widget.
            getLoadHandler().removeCallbacks(refreshData);
        }
    };
    private Runnable resize = new Runnable() {
        @Override
        public void run() {
            if (webView != null) {
                webView.loadBack("javascript:resize()");
            }
            getLoadHandler().removeCallbacks(resize);
        }
    };

    private Handler getLoadHandler() {
        if (loadHandler == null) {
            loadHandler = new Handler();
        }
        return loadHandler;
    }

    @JavascriptInterface
    public void loadOptions() {
        // Called from page script; the work is posted so that loadBack runs on the handler's
        // thread.
        getLoadHandler().post(loadRun);
    }

    public void changeData(JSONObject reloadJSON, JSONObject widgetOption) {
        // Both fields are replaced before the post, so the queued refresh reads the new JSON when
        // it runs.
        options = reloadJSON;
        widget = widgetOption;
        getLoadHandler().post(refreshData);
    }

    public void resize() {
        getLoadHandler().post(resize);
    }

    @JavascriptInterface
    public void doHyper(String dataJSONStr) {
        // Parsing and dispatch happen on the handler's thread.
        final String finalData = dataJSONStr;
        getLoadHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject data = new JSONObject(finalData);

                    // Slots are category name, category value, series name and series value, in
                    // that order.
                    String[] values = getCateAndSeries(data);
                    String cate = values[0];
                    String cateValue = values[1];
                    String series = values[2];
                    String seriesValue = values[3];

                    JSONArray tIdsArray = data.optJSONArray("targetIds");
                    // A missing targetIds array gives zero target ids; isLinkage still decides
                    // whether to relate.
                    String[] tIds = new String[tIdsArray == null ? 0 : tIdsArray.length()];
                    for (int i = 0; i < tIds.length; i++) {
                        tIds[i] = tIdsArray.optString(i);
                    }
                    // Linkage needs both a relate callback and a positive isLinkage check; drill
                    // runs on its own whenever a drill callback is set.
                    if (relateInterface != null && IFBIRelateUtils.isLinkage(widget, tIds)) {
                        relateInterface.doRelate(widget.optString("widgetName"), seriesValue, cateValue, tIdsArray);
                    }
                    if (drillInterface != null) {
                        drillInterface.doDrill(cate, cateValue, series, seriesValue);
                    }

                } catch (JSONException e) {
                    // Malformed click JSON is logged and dropped, and neither callback runs.
                    IFLogger.error("error in doHyper data");
                }
            }
        });
    }

    @JavascriptInterface
    public void preventParentTouch() {
        // Not posted; this runs directly on the thread that called it from the page.
        webView.setPreventParentTouch(true);
    }

    public void setRelateInterface(IFBIRelateInterface relateInterface) {
        this.relateInterface = relateInterface;
    }

    public void setDrillInterface(IFBIDrillInterface drillInterface) {
        this.drillInterface = drillInterface;
    }

    private boolean has20000Used() {
        // Reads the dimension ids listed under view key "20000" of the widget.
        JSONArray array = widget.optJSONObject("view").optJSONArray("20000");
        return hasViewArrayUsed(array);

    }

    /**
     * Returns true as soon as any listed id maps to a dimension whose "used" flag is true; a null
     * or empty array gives false.
     */
    private boolean hasViewArrayUsed(@Nullable JSONArray array) {
        JSONObject widgetDimensions = widget.optJSONObject("dimensions");
        int i = 0;
        int len = array == null ? 0 : array.length();
        boolean has20000Used = false;
        for (; i < len; i++){
            String id = array.optString(i);
            if (widgetDimensions.optJSONObject(id).optBoolean("used")) {
                has20000Used = true;
                break;
            }
        }
        return has20000Used;
    }

    /**
     * @param data
     * @return cate,cateValue,series,seriesValue
     */
    private String[] getCateAndSeries(JSONObject data) {
        String []result = null;

        if (!webView.isNeedCompat() || isNewStructure(data)) {
            result = new String[4];

            if (has20000Used()) {
                result[2] = data.optString("z");
                result[3] = data.optString("zValue");
            } else {
                result[2] = null;
                result[3] = null;
            }
            switch (widget.optInt("type")) {
                case 10:
                case 11:
                case 12:
                case 25:
                    result[0] = data.optString("value");
                    result[1] = data.optString("xValue");
                    break;
                case 28:
                    result[0] = data.optString("z");
                    result[1] = data.optString("zValue");
                    break;
                case 31:
                    result[0] = data.optString("name");
                    result[1] = data.optString("name");
                    break;
                case 26:
                    result[0] = data.optString("seriesName");
                    result[1] = data.optString("seriesName");
                    break;
                case 39:
                    // Type 39 takes category and series names from the first two entries of
                    // "names".
                    result[0] = data.optJSONArray("names").optString(0);
                    result[2] = data.optJSONArray("names").optString(1);
                    break;
                default:
                    result[0] = data.optString("x");
                    result[1] = data.optString("xValue");
                    break;
            }
            // Only in non-compat mode are the values re-read from the point fields; compat-mode
            // new-structure data keeps the xValue and zValue read above.
            if (!webView.isNeedCompat()) {
                result[1] = getPointXValue(data);
                result[3] = getPointZValue(data);
            }
        } else {
            result = getCateAndSeriesCompat(data);

        }
        return result;
    }

    /**
     * Prefers seriesLongDate when it is non-empty. Otherwise it falls back to "name" for type 39
     * and to "seriesName" for every other type; for example,
     * {"seriesLongDate":"","seriesName":"East"} gives "East".
     */
    private String getPointZValue(JSONObject data) {
        int chartType = widget.optInt("type");
        String seriesValue = data.optString("seriesLongDate");
        switch (chartType) {
            case 39:
                seriesValue = seriesValue.equals("") ? data.optString("name") : seriesValue;
                break;
            default:
                if (seriesValue.equals("")) {
                    seriesValue = data.optString("seriesName");
                }
                break;
        }
        return seriesValue;
    }



    /**
     * Starts from longDate, then applies type rules. Types 39 and 40 always take the first entry
     * of "names". Type 31 uses "name" only when longDate is empty, and type 23 always uses "name".
     * Type 67 prefers longDateDescription and then description. Other types keep a non-empty
     * longDate, or else use seriesName when the series is accumulated and category when it is not.
     */
    private String getPointXValue(JSONObject data){
        String cateValue;
        int chartType = widget.optInt("type");
        cateValue = data.optString("longDate");
        switch (chartType) {

            case 39:
            case 40:
                cateValue = data.optJSONArray("names").optString(0);
                break;
            case 31:
                cateValue = IFStringUtils.isEmpty(cateValue) ? data.optString("name") : cateValue;
                break;
            case 23:
                cateValue = data.optString("name");
                break;
            case 67:
                String longDateDescription = data.optString("longDateDescription");
                if (!longDateDescription.equals("")) {
                    cateValue = longDateDescription;
                } else {
                    cateValue = data.optString("description");
                }
                break;
            default:
                if (cateValue.equals("")) {
                    if (data.optBoolean("isSeriesAccumulated")) {
                        cateValue = data.optString("seriesName");
                    } else {
                        cateValue = data.optString("category");
                    }
                }
                break;
        }
        return cateValue;
    }

    /**
     * Data counts as the new structure if either value key is present, even when its value is
     * empty.
     */
    private boolean isNewStructure(JSONObject data) {
        return data.has("xValue") || data.has("zValue");
    }



    /**
     * Compat mapping: types 26 and 28 take both category fields from seriesName, and other types
     * use x and value. The series fields copy seriesName when a "20000" dimension is used, and are
     * null otherwise.
     */
    private String[] getCateAndSeriesCompat(JSONObject data) {
        String[] result = new String[4];
        switch (widget.optInt("type")) {
            case 26:
                result[0] = data.optString("seriesName");
                result[1] = data.optString("seriesName");
                break;
            case 28:
                result[0] = data.optString("seriesName");
                result[1] = data.optString("seriesName");
                break;
            default:
                result[0] = data.optString("x");
                result[1] = data.optString("value");
                break;
        }
        if (has20000Used()) {
            result[2] = data.optString("seriesName");
            result[3] = data.optString("seriesName");
        } else {
            result[2] = null;
            result[3] = null;
        }
        return result;
    }
}
