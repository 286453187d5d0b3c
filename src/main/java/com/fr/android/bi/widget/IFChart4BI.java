/*
 * A chart widget drawn through an IFChartPainter4BI. initData rewrites the legend settings.
 * createRenderer adjusts the options once and builds the painter, sending drill events to a
 * selector dialog. Loaded data reaches the painter through onDataLoaded; for type 23, the data is
 * also kept in mMapRelateHelper for relation lookups. A touch marks the title bar visited, and a
 * double tap can open the zoom activity. doRelate stores the relation filter and reloads the data.
 */
package com.fr.android.bi.widget;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.fr.android.bi.form.IFZoomActivity4BI;
import com.fr.android.bi.ui.IFChartPainter4BI;
import com.fr.android.bi.utils.IFBIDrillInterface;
import com.fr.android.bi.utils.IFBIRelateInterface;
import com.fr.android.bi.utils.IFBIRelateUtils;
import com.fr.android.bi.utils.IFMapRelateHelper;
import com.fr.android.bi.utils.drill.IFBIDrillSelectorHelper;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFChart4BI extends BIBaseWidget {

    private IFChartPainter4BI chartView;
    private GestureDetector gestureDetector;

    private IFMapRelateHelper mMapRelateHelper = new IFMapRelateHelper();


    public IFChart4BI(Context context, JSONObject widgetOptions, String sessionID, int entryInfoID, int showWidth, int showHeight, boolean appRelayout) {
        // The appRelayout argument is ignored and false is always passed on. Charts also hide the
        // title bar's pager.
        super(context, widgetOptions, sessionID, entryInfoID, showWidth, showHeight, false);
        getTitleBar().setHasPageView(false);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoom();
                return super.onDoubleTap(e);
            }
        });
    }


    @Override
    protected void initData() {
        modifyChartLegend();
    }

    /**
     * Legend value 1 is kept. Any other value present becomes 4, with the legend height limited to
     * "20%". A missing key leaves the settings untouched. The "settings" object must exist.
     */
    private void modifyChartLegend() {
        JSONObject jsonObject = getWidgetOptions().optJSONObject("settings");
        if (jsonObject.has(keyCompat.legend)) {
            if (jsonObject.optInt(keyCompat.legend) != 1) {
                try {
                    jsonObject.put(keyCompat.legend, 4);
                    jsonObject.put(keyCompat.chartLegendLimitHeight, "20%");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @NonNull
    @Override
    protected View createRenderer() {
        // The painter is built only once, so initSetting changes the options once per instance and
        // later calls return the same view.
        if (chartView == null) {
            initSetting();
            chartView = new IFChartPainter4BI(this.getContext());
            chartView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            ));
            chartView.init(this);
            chartView.setDrillInterface(new IFBIDrillInterface() {
                @Override
                public void doDrill(String categoryText, String categoryValue, String seriesText, String seriesValue) {
                    IFBIDrillSelectorHelper.showDrillDialog(getContext(), IFChart4BI.this, categoryText, categoryValue, seriesText, seriesValue);
                }
            });
        }
        return chartView;
    }

    /**
     * The background is not set at creation; onDataLoaded applies it through
     * setWidgetBackgroundColor after each data load.
     */
    @Override
    protected boolean needSetBackgroundColorWhenCreateRenderView() {
        return false;
    }

    @Override
    protected void setWidgetBackgroundColor(@NonNull View view) {
        if (view instanceof IFChartPainter4BI) {
            IFChartPainter4BI chartPainter4BI = (IFChartPainter4BI) view;
            int color = getBackgroundColor();
            chartPainter4BI.setWebViewBackgroundColor(color);
        }
    }

    @Override
    protected boolean hasTitle() {
        return true;
    }

    @Override
    public JSONObject getRelateOptions(String seriesName, String dimName,
                                       String targetName, String value) {
        JSONObject relateOptions;
        int type = getWidgetModel().getType();
        // For type 23 there are no series names, and dimName is turned into region names through
        // the map data stored in onDataLoaded.
        if (type == 23) {
            relateOptions = IFBIRelateUtils.getRelateOptionsWithParam(this, new String[]{}, mMapRelateHelper.getRegionNames(dimName), targetName, value);
        } else if (type == 67 || type == 40) {
            // category values arrive as a JSON array and are passed on in reverse order
            try {
                // For example, dimName "[\"a\",\"b\",\"c\"]" gives {"c","b","a"}. Text that is not
                // a JSON array falls back to a single-element array.
                JSONArray cateValues = new JSONArray(dimName);
                String[] reversedValues = new String[cateValues.length()];
                int length = cateValues.length();
                for (int i = 0; i < length; i++) {
                    reversedValues[length - i - 1] = cateValues.getString(i);
                }
                relateOptions = IFBIRelateUtils.getRelateOptionsWithParam(this, new String[]{seriesName}, reversedValues, targetName, value);
            } catch (JSONException e) {
                IFLogger.error(e.getMessage());
                relateOptions = IFBIRelateUtils.getRelateOptionsWithParam(this, new String[]{seriesName}, new String[]{dimName}, targetName, value);
            }
        } else {
            relateOptions = IFBIRelateUtils.getRelateOptionsWithParam(this, new String[]{seriesName}, new String[]{dimName}, targetName, value);
        }
        return relateOptions;
    }

    @Override
    public void doRelate(JSONObject param) {
        // The order matters: the base class handles the relation first, then the filter is stored,
        // then refreshData reloads with it.
        super.doRelate(param);
        setRelateFilter(param);
        refreshData();
    }

    @Override
    public void setRelateInterface(IFBIRelateInterface relateInterface) {
        if (chartView != null) {
            chartView.setRelateInterface(relateInterface);
        }
    }

    private void initSetting() {
        try {
            JSONObject options = getWidgetOptions();
            JSONObject bounds = options.optJSONObject("bounds");
            // The height is reduced by 10 dp. For example, 300 at density 2 becomes 280.
            if (bounds != null) {
                bounds.put("height", bounds.optInt("height") - IFHelper.dip2px(getContext(), 10));
            }
            options.put("bounds", bounds);

            options.put("_page_", new JSONObject());
            options.put("page", -1);

            options.put(keyCompat.realData, true);
        } catch (JSONException e) {
            IFLogger.error(e.getLocalizedMessage());
        }
    }

    @Override
    protected void updateOptions() {
        super.updateOptions();
        try {
            // The expander is added after the base update, so it is present each time the options
            // are updated.
            getWidgetOptions().put("expander", getExpander());
        } catch (Exception e) {
            IFLogger.error(e.getLocalizedMessage());
        }
    }

    /**
     * Builds {"x":{"type":true,"value":[[]]},"y":{"type":true,"value":[[]]}}. A JSON error is
     * logged, and the object is returned with whatever it holds so far.
     */
    private JSONObject getExpander() {
        JSONObject expander = new JSONObject();
        JSONObject x = new JSONObject();
        JSONObject y = new JSONObject();
        try {
            x.put("type", true);
            x.put("value", new JSONArray().put(new JSONArray()));
            y.put("type", true);
            y.put("value", new JSONArray().put(new JSONArray()));
            expander.put("x", x);
            expander.put("y", y);
        } catch (JSONException e) {
            IFLogger.error(e.getLocalizedMessage());
        }
        return expander;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The first touch down marks the title bar visited, and setVisited then hides the link
        // icon.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            IFBIFormTitleBar titleBar = getTitleBar();
            if (titleBar != null && !titleBar.isVisited()) {
                titleBar.setVisited(true);
            }
        }
        // Every event goes through the gesture detector first. Its result is ignored, so a double
        // tap still reaches normal dispatch.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public String getBIWidgetId() {
        return getWidgetModel().getWidgetID();
    }


    public void zoom() {
        // Does nothing inside the zoom activity itself. Otherwise zooming needs a built chart, a
        // phone in portrait, and a non-empty session ID and widget name.
        if (!(getContext() instanceof IFZoomActivity4BI)) {
            if (chartView != null && IFDeviceUtils.isPhone() && IFStringUtils.isNotEmpty(getSessionID()) && IFStringUtils.isNotEmpty(getWidgetName()) && IFDeviceUtils.isPortrait(getContext())) {
                Intent intent = new Intent(getContext(), IFZoomActivity4BI.class);
                intent.putExtra("sessionID", getSessionID());
                // The "widgetName" extra carries the widget ID from getBIWidgetId, not
                // getWidgetName.
                intent.putExtra("widgetName", getBIWidgetId());
                intent.putExtra("entryinfoid", entryInfoID);
                getContext().startActivity(intent);
            }
        }
    }

    public void hideTitleBar() {
        getTitleBar().setVisibility(GONE);
    }

    @Override
    protected void onDataLoaded(JSONObject object) {
        // Map data is stored before the painter refresh so that getRelateOptions can resolve
        // region names.
        if (getWidgetModel().getType() == 23) {
            mMapRelateHelper.setMapData(object);
        }
        // chartView must already exist here, which means createRenderer has run. The background is
        // applied again after every load.
        chartView.refreshData(object, getWidgetOptions());
        setWidgetBackgroundColor(chartView);
    }

    public void destroyWebView() {
        if (chartView != null) {
            chartView.destroyWebView();
        }
    }

    public int getShowWidth() {
        return showWidth;
    }

    public int getShowHeight() {
        return showHeight;
    }

    @Override
    public void resize() {
        if (chartView != null) {
            chartView.resize();
        }
    }
}
