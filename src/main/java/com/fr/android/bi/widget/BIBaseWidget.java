/*
 * Provides the shared base for BI dashboard widgets. The constructor reads the options, builds the
 * widget model and driller, and inflates a layout with a title bar, a main body and an error
 * container; it then places the subclass's renderer in the main body. refreshData() folds the
 * drill, relate and parameter filters into widgetOptions and copies the model's sections there.
 * Unless the widget is still lazy, it then requests data by one of three paths: direct SQL
 * parameters followed by direct data, a cube update followed by data, or plain data. Each
 * successful result is cached and passed to onDataLoaded(). The widget starts lazy; trigger()
 * clears that flag and runs the first refresh.
 */
package com.fr.android.bi.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fr.android.base.IFBaseWidget;
import com.fr.android.bi.IFBIModule;
import com.fr.android.bi.R;
import com.fr.android.bi.api.BIBaseWidgetApi;
import com.fr.android.bi.api.BIRealTimeApi;
import com.fr.android.bi.model.IFBIBaseWidgetModel;
import com.fr.android.bi.model.KeyCompat;
import com.fr.android.bi.model.dimension.IFBIDimensionModel;
import com.fr.android.bi.parameter.convert.IFParameter4BIBase;
import com.fr.android.bi.ui.IFBIWidgetInterface;
import com.fr.android.bi.utils.IFBIDirectHelper;
import com.fr.android.bi.utils.IFBIRelateInterface;
import com.fr.android.bi.utils.IFBIUtils;
import com.fr.android.bi.utils.IFBIVersionHelper;
import com.fr.android.bi.utils.IFBIWidgetCacheManager;
import com.fr.android.bi.utils.IFJSONHelper4BI;
import com.fr.android.bi.utils.IFLazyLoad;
import com.fr.android.bi.utils.drill.IFBICommonDriller;
import com.fr.android.bi.utils.drill.IFBIDrillable;
import com.fr.android.bi.utils.drill.IFBIDriller;
import com.fr.android.bi.utils.relate.IFBIRelatable;
import com.fr.android.core.data.api.IFRequestError;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUIMessager;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.tools.IFMonitor;
import com.fr.android.ui.layout.core.CoreWarpperLayout;
import com.fr.android.utils.IFFeatureObserver;
import com.fr.android.utils.IFLinkManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply initData() and createRenderer(). Both run inside this constructor, before any
 * field initializers of the subclass have run.
 */
public abstract class BIBaseWidget extends CoreWarpperLayout implements IFFeatureObserver, IFBaseWidget, IFBIWidgetInterface, IFBIDrillable, IFBIRelatable, IFLazyLoad {

    public final static int MIN_HEIGHT = 140;
    public final static int MAX_HEIGHT = 350;
    public final static int PADDING = 5;

    /**
     * Starts true, so refreshData() merges filters and options but sends no request until
     * trigger() or setLazyLoad(false) clears it.
     */
    private boolean mLazyLoad = true;

    private String sessionID;
    private JSONObject widgetOptions;

    /**
     * Set once by the constructor; showWidth and showHeight are later overwritten by
     * changeDimenInvalidate().
     */
    protected int entryInfoID = -1;
    protected int showWidth = 0;
    protected int showHeight = 0;

    /**
     * Holds the last colour applied by setWidgetBackgroundColor(), so a view is repainted only
     * when the computed colour differs; because it starts at 0, a computed 0 is never applied to
     * the view.
     */
    private int backgroundColor = 0;

    /**
     * Filter from the parameter widgets of this session. It is seeded from IFLinkManager and
     * replaced by doFilterParameter() or setFilterFromParameter().
     */
    private JSONObject filterFromParameter;
    /**
     * Combination of the drill-history filter and relateFilter, rebuilt by mergeFilter(); it does
     * not include the parameter filter.
     */
    private JSONObject filter;
    private JSONObject relateFilter;

    private IFBIBaseWidgetModel mWidgetModel;
    private IFBIDriller mDriller;

    protected final KeyCompat keyCompat = KeyCompat.get();

    private BIBaseWidgetApi api;
    private BIRealTimeApi realTimeApi;

    private boolean isRealTime;

    private IFBIFormTitleBar titleBar;

    private final LinearLayout mainBody;
    private final LinearLayout errorViewContainer;

    protected IFBIRelateInterface relateInterface;

    @Override
    public IFBIDriller getDriller() {
        return mDriller;
    }

    @Override
    public void trigger() {
        mLazyLoad = false;
        refreshData();
    }

    @Override
    public boolean isLazy() {
        return mLazyLoad;
    }

    public void setLazyLoad(boolean mLazyLoad) {
        this.mLazyLoad = mLazyLoad;
    }

    /**
     * Server list of SQL parameters from the last successful getDirectSqlParameters() call;
     * createDirectParameter() and getParameterType() read it.
     */
    private JSONArray directParameters;

    /**
     * widgetOptions must be non-null because optBoolean is called on it at once. The model is
     * built before initData(), the title bar and the renderer, all of which may read it.
     */
    public BIBaseWidget(Context context, JSONObject widgetOptions, String sessionID, int entryInfoID, int showWidth, int showHeight, boolean isAppRelayout) {
        super(context);
        this.sessionID = sessionID;
        this.entryInfoID = entryInfoID;
        this.showWidth = showWidth;
        this.showHeight = showHeight;
        this.widgetOptions = widgetOptions;
        // A missing "isRealTime" key reads as false, which sends updates through plain
        // fetchData().
        isRealTime = this.widgetOptions.optBoolean("isRealTime");
        this.filterFromParameter = IFLinkManager.getParameterResult(sessionID);
        this.setBackgroundColor(Color.TRANSPARENT);
        this.mWidgetModel = onCreateWidgetDataModel(widgetOptions);
        this.mDriller = new IFBICommonDriller(this);
        this.initData();
        this.api = new BIBaseWidgetApi(this);
        realTimeApi = new BIRealTimeApi(context);
        // Passing this as the root attaches the inflated layout to the widget, so the lookups
        // below search this widget's own children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fr_bi_base_widget_layout, this);
        titleBar = (IFBIFormTitleBar) view.findViewById(R.id.fr_bi_widget_title);
        mainBody = (LinearLayout) view.findViewById(R.id.fr_bi_widget_main_body);
        errorViewContainer = (LinearLayout) view.findViewById(R.id.fr_bi_widget_error_view_container);

        if (hasTitle()) {
            titleBar.setVisibility(VISIBLE);
            titleBar.setWidgetModel(mWidgetModel);
        } else {
            titleBar.setVisibility(GONE);
        }

        // Runs during construction of the base class; the returned view must be non-null because
        // it is added to mainBody unchecked.
        View renderer = createRenderer();
        if (needSetBackgroundColorWhenCreateRenderView()) {
            setWidgetBackgroundColor(renderer);
        }
        mainBody.addView(renderer);

        // Registers the widget with the monitor under its simple class name, taken from
        // featureName().
        IFMonitor.getInstance().addMonitor("Widget", featureName());
    }

    //在创建renderer view时，是否需要设置背景色，默认为true
    protected boolean needSetBackgroundColorWhenCreateRenderView() {
        return true;
    }

    /**
     * Returns 0 unless settings exist, the background type is 1 and the colour string is
     * non-empty. For example, "#FF0000" parses to 0xFFFF0000, while an unparsable string is logged
     * and yields 0.
     */
    protected int getBackgroundColor() {
        int color = 0;
        if (null == mWidgetModel || null == mWidgetModel.getSettings()) {
            return color;
        }
        final IFBIBaseWidgetModel.Settings settings = mWidgetModel.getSettings();
        String backgroundColor = settings.getBackgroundColor();
        if (settings.getBackgroundType() == 1 && !"".equals(backgroundColor)) {
            try {
                color = Color.parseColor(backgroundColor);
            } catch (IllegalArgumentException e) {
                IFLogger.error("Error in parse color string!");
            }
        }

        return color;
    }

    /**
     * Compares against the cached backgroundColor, so calling this again with unchanged settings
     * leaves the view alone.
     */
    protected void setWidgetBackgroundColor(@NonNull View view) {
        int color = getBackgroundColor();
        if (this.backgroundColor != color) {
            this.backgroundColor = color;
            view.setBackgroundColor(color);
        }
    }

    /**
     * Hook that runs during construction of the base class; overrides may return a subclass of the
     * model.
     */
    protected IFBIBaseWidgetModel onCreateWidgetDataModel(JSONObject options) {
        return new IFBIBaseWidgetModel(options);
    }

    protected abstract void initData();

    protected boolean hasTitle() {
        return false;
    }

    public LinearLayout getMainBody() {
        return mainBody;
    }

    @Override
    public void setDimension(int width, int height, boolean isEditor, boolean hidden) {}

    /**
     * The widget must already have layout params, since they are read and changed in place and
     * then set again to trigger a new layout.
     */
    public void changeDimenInvalidate(int width, int height, boolean isEditor, boolean hidden) {
        showWidth = width;
        showHeight = height;
        ViewGroup.LayoutParams params = this.getLayoutParams();
        params.height = height;
        params.width = width;
        this.setLayoutParams(params);
    }

    @Override
    public void setWidgetName(String widgetName) {}

    @Override
    public String getWidgetName() {
        return mWidgetModel.getWidgetTitle();
    }

    @Override
    public boolean isVisible() {return false;}

    @Override
    public void setVisible(boolean visible) {}

    @Override
    public void setText(String text) {}

    @Override
    public String getText() {return null;}

    @Override
    public JSONObject getRelateOptions(String reqClickSeriesVal, String reqClickCategoryVal, String linkColWidgetName, String currentEntryName) {
        return null;
    }

    @Override
    public void fireEvent(String reqClickSeriesVal) {}

    @Override
    public void reset() {}

    @Override
    public void loadWithDefaultParaInWidget() {}

    /**
     * Marks the title bar as linked but not visited. It also resets the driller unless
     * IFBIVersionHelper reports a version lower than 402.
     */
    @Override
    public void doRelate(JSONObject jo) {
        if (null != this.titleBar) {
            titleBar.setHasLinkage(true);
            titleBar.setVisited(false);
        }

        if(!IFBIVersionHelper.isLowerThan(402)){
            getDriller().reset();
        }
    }

    @Override
    public void doFilterParameter(JSONObject jo) {
        // Replaces the parameter filter and refreshes; a lazy widget only updates its options and
        // does not fetch.
        this.filterFromParameter = jo;
        refreshData();
    }

    @Override
    public void setRelateInterface(IFBIRelateInterface relateInterface) {
        this.relateInterface = relateInterface;
    }

    @Override
    public void doHyperLinkDynamic(String jo) {}

    @Override
    public void setData(JSONArray ja) {}

    @Override
    public JSONArray getData() {return null;}

    @Override
    public void dealRelateReport(String jo) {}

    @Override
    public String getBIWidgetId() {
        return widgetOptions.optString("widgetName");
    }

    public void setFilterFromParameter(JSONObject filterFromParameter) {
        this.filterFromParameter = filterFromParameter;
    }

    public JSONObject getFilter() {
        return this.filter;
    }

    /**
     * Collects the filter values of both dimension groups, dimension 1 first. Each value is
     * rewritten in place by parseDimensionsFilter() before it is added.
     */
    private JSONObject getFilterFromCateAndSeries() {
        JSONArray filters = new JSONArray();
        List<IFBIDimensionModel> d1List = mWidgetModel.getDimension1().values();
        List<IFBIDimensionModel> d2List = mWidgetModel.getDimension2().values();

        getFilterFromDimensionList(filters, d1List);
        getFilterFromDimensionList(filters, d2List);
        return IFBIUtils.makeFilterArrayCommonFormat(filters);
    }

    private void getFilterFromDimensionList(JSONArray filters, List<IFBIDimensionModel> dimensionList) {
        for (int i = 0; i < dimensionList.size(); i++) {
            IFBIDimensionModel dimensionModel = dimensionList.get(i);
            JSONObject filterValue = dimensionModel.getFilterValue();
            if (filterValue != null) {
                // The filterValue object is changed in place, so the rewrite also stays in the
                // dimension model.
                parseDimensionsFilter(filterValue, dimensionModel.getSrc().toJSON(), dimensionModel.getID());
                filters.put(filterValue);
            }
        }
    }

    /**
     * 递归改写filter，给它加上_src
     *
     * @param filter
     * @param src
     * @param did
     */
    public void parseDimensionsFilter(JSONObject filter, JSONObject src, String did) {
        // Types 80 and 81 are walked as groups through their filterValue array, and any other type
        // is treated as a leaf. For example, a type-80 group with leaves targeting "d1" and "d2",
        // with did "d1", gives the first leaf "_src" and changes the second leaf's type to 91.
        int filterType = filter.optInt(keyCompat.filterType);
        if (filterType == 80 || filterType == 81) {
            JSONArray values = filter.optJSONArray(keyCompat.filterValue);
            for (int i = 0; i < values.length(); i++) {
                parseDimensionsFilter(values.optJSONObject(i), src, did);
            }
        } else {
            try {
                if (IFStringUtils.equals(filter.optString(keyCompat.targetId), did)) {
                    filter.put("_src", src);
                } else {
                    filter.put(keyCompat.filterType, 91);
                }
            } catch (JSONException e) {
                IFLogger.error(e.getMessage());
            }
        }
    }

    public void setFilter(JSONObject filter) {
        this.filter = filter;
    }

    public void setRelateFilter(JSONObject filter) {
        this.relateFilter = filter;
    }

    /**
     * The order matters: mergeFilter() must write "filter" before the request goes out, and the
     * title bar is refreshed with the model afterwards. This runs even when the widget is lazy.
     */
    public void refreshData() {
        mergeFilter();
        updateOptions();
        updateWidget();
        titleBar.setWidgetModel(mWidgetModel);
    }

    /**
     * Sends only the parameter filter, without drill or relate filters, and leaves the title bar
     * untouched.
     */
    private void refreshDataJustParameter() {
        mergeFilterJustParameter();
        updateOptions();
        updateWidget();
    }

    /**
     * Chooses the request path. For a real-time widget in direct mode, SQL parameters are fetched
     * first; for other real-time widgets, the cube is updated first; otherwise data is fetched at
     * once.
     */
    private void updateWidget() {
        if (!isLazy()) {
            if (isRealTime()) {
                if (IFBIModule.isDirect()) {
                    getDirectSqlParameters();
                } else {
                    updateCube();
                }
            } else {
                fetchData();
            }
        }
    }

    /**
     * Both success and error go on to fetchDirectData(), so a failed parameter lookup still loads
     * data, just without a new "parameter" entry.
     */
    private void getDirectSqlParameters() {
        realTimeApi.getAllSqlParameters(new BIRealTimeApi.JSONArrayCallback() {
            @Override
            public void onSuccess(@Nullable JSONArray jsonArray) {
                super.onSuccess(jsonArray);
                directParameters = jsonArray;
                JSONObject directParameter = createDirectParameter();
                // An empty result leaves any earlier "parameter" value in widgetOptions as it was.
                if (directParameter.length() > 0) {
                    try {
                        widgetOptions.put("parameter", directParameter);
                    } catch (JSONException e) {
                        IFLogger.error("Error in put value to JSONObject");
                    }
                }
                fetchDirectData();
            }

            @Override
            public void onError(IFRequestError error) {
                super.onError(error);
                fetchDirectData();
            }
        });
    }

    /**
     * Returns an empty object when there are no parameter widgets or no server parameters.
     * Otherwise each widget flagged isParameter becomes an entry keyed by its parameterText. For
     * example, text "area" with an empty value gives
     * {"area":{"value":{"type":derived},"parameter_type":n}}.
     */
    private JSONObject createDirectParameter() {
        JSONObject parameter = new JSONObject();
        List<IFBaseWidget> parameterList = IFLinkManager.getParameterList(sessionID);
        if (parameterList != null && parameterList.size() != 0 && directParameters != null && directParameters.length() != 0) {
            try {
                for (IFBaseWidget paraWidget : parameterList) {
                    JSONObject object = new JSONObject();
                    if (paraWidget instanceof IFParameter4BIBase) {
                        IFParameter4BIBase paraBaseEditor = (IFParameter4BIBase) paraWidget;
                        JSONObject initOptions = paraBaseEditor.getInitOptions();
                        String type = initOptions.optString("type");
                        boolean isParameter = initOptions.optBoolean("isParameter");
                        if (isParameter) {
                            String directValueStr = paraBaseEditor.getValue();
                            JSONObject directValue;
                            // An empty value string becomes {}, and a non-empty one must be a JSON
                            // object, or the JSONException ends the loop and keeps only the
                            // entries added so far.
                            if (IFStringUtils.isEmpty(directValueStr)) {
                                directValue = new JSONObject();
                            } else {
                                directValue = new JSONObject(directValueStr);
                            }
                            // A value that already carries both "type" and "value" is passed
                            // through as is; any other value is wrapped with a type derived from
                            // the widget's "type" option.
                            if (directValue.has("type") && directValue.has("value")) {
                                object.put("value", directValue);
                            } else {
                                JSONObject value = new JSONObject();
                                value.put("type", IFBIDirectHelper.getDirectTypeFromParameterType(type));
                                if (directValue.length() > 0) {
                                    value.put("value", directValue);
                                }
                                object.put("value", value);
                            }
                            String parameterText = initOptions.optString("parameterText");
                            int parameterType = getParameterType(parameterText);
                            object.put("parameter_type", parameterType);
                            parameter.put(parameterText, object);
                        }
                    }
                }
            } catch (JSONException e) {
                IFLogger.error("Error in put value to JSONObject!");
            }
        }

        return parameter;
    }

    /**
     * Returns the "type" of the first server parameter whose "text" equals parameterText, or -1
     * when none matches or an entry is not an object.
     */
    private int getParameterType(String parameterText) {
        try {
            for (int i = 0; i < directParameters.length(); i++) {
                JSONObject jsonObject = directParameters.getJSONObject(i);
                String text = jsonObject.optString("text");
                int optInt = jsonObject.optInt("type");
                if (parameterText.equals(text)) {
                    return optInt;
                }
            }
        } catch (JSONException e) {
            IFLogger.error("Error in get JSONObject!");
        }

        return -1;
    }

    /**
     * On success the result is cached under the context's string form and the widget title before
     * onDataLoaded(). On error the base callback runs first, and code -2 additionally shows a
     * one-second toast.
     */
    private void fetchDirectData() {
        api.fetchDirectData(new BIBaseWidgetApi.JSONObjectCallback(this) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                IFBIWidgetCacheManager.getInstance().cacheTableData(BIBaseWidget.this.getContext().toString(), mWidgetModel.getWidgetTitle(), jsonObject);
                onDataLoaded(jsonObject);
            }

            @Override
            public void onError(IFRequestError error) {
                super.onError(error);
                if (error.getErrorCode() == -2) {
                    String loadFailedString = IFResourceUtil.getStringById(R.string.fr_data_loading_failed);
                    IFUIMessager.toast(BIBaseWidget.this.getContext(), loadFailedString, 1000);
                }
            }
        });
    }

    private void mergeFilterJustParameter() {
        try {
            // Overwrites "filter" with the parameter filter alone, dropping any drill and relate
            // filters merged earlier.
            widgetOptions.put("filter", filterFromParameter);
        } catch (JSONException e) {
            IFLogger.error(e.getMessage());
        }
    }

    /**
     * Builds the field filter from drill history and relateFilter first, then stores the parameter
     * filter merged with that field as "filter". So getFilter() returns the field alone, without
     * the parameter part.
     */
    private void mergeFilter() {
        JSONObject drillFilter = mWidgetModel.getDrillHistory().toFilter();
        filter = IFBIUtils.mergeFilterArray(drillFilter, relateFilter);
        try {
            widgetOptions.put("filter", IFBIUtils.mergeFilterArray(filterFromParameter, filter));
        } catch (JSONException e) {
            IFLogger.error(e.getMessage());
        }
    }

    protected void updateOptions() {
        try {
            // Dimension filters are converted before the model is serialized, so toJSON() already
            // includes the converted filters.
            IFJSONHelper4BI.convertDimensionFilter(this, getSessionID());
            JSONObject json = mWidgetModel.toJSON();
            // With org.json, putting a null from optJSONObject removes the key, so a section
            // missing from the model also disappears from widgetOptions.
            widgetOptions.put("clicked", json.optJSONObject("clicked"));
            widgetOptions.put("view", json.optJSONObject("view"));
            widgetOptions.put("dimensions", json.optJSONObject("dimensions"));
        } catch (JSONException e) {
            IFLogger.error("error in mergeFilter");
        }
    }

    /**
     * Only success continues to fetchData(). Errors fall to the base callback, so a failed cube
     * update sends no data request.
     */
    private void updateCube() {
        realTimeApi.updateCube(getSessionID(), mWidgetModel.getDBTableID(), new BIRealTimeApi.JSONObjectCallback() {
            @Override
            public void onSuccess(@Nullable JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                fetchData();
            }
        });
    }

    private void fetchData() {
        api.fetchData(new BIBaseWidgetApi.JSONObjectCallback(this) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                IFBIWidgetCacheManager.getInstance().cacheTableData(BIBaseWidget.this.getContext().toString(), mWidgetModel.getWidgetTitle(), jsonObject);
                onDataLoaded(jsonObject);
            }

            @Override
            public void onError(IFRequestError error) {
                // Unlike fetchDirectData(), code -2 shows the toast instead of running the base
                // error handling, and the base handling runs for every other code.
                if (error.getErrorCode() == -2) {
                    String loadFailedString = IFResourceUtil.getStringById(R.string.fr_data_loading_failed);
                    IFUIMessager.toast(BIBaseWidget.this.getContext(), loadFailedString, 1000);
                } else {
                    super.onError(error);
                }
            }
        });
    }

    public IFBIBaseWidgetModel getWidgetModel() {
        return mWidgetModel;
    }

    public boolean isRealTime() {
        return isRealTime;
    }

    /**
     * Must not return null. It is called from the base constructor after initData().
     */
    protected abstract
    @NonNull
    View createRenderer();

    /**
     * Receives every successful response from both fetch paths; this default does nothing, so
     * subclasses render the data here.
     */
    protected void onDataLoaded(JSONObject jsonObject) {}

    @Override
    public boolean isChart() {
        return false;
    }

    @Override
    public boolean isReport() {
        return false;
    }

    @Override
    public void fireEventWithThisChange(String changeName) {
    }

    @Override
    public boolean isNeedRefresh() {
        return false;
    }

    @Override
    public void setNeedRefresh(boolean isNeed) {}

    @Override
    public void setDepParaMap(Map<String, String> map) {
    }

    @Override
    public String getDepParaMapStr() {
        return null;
    }

    @Override
    public boolean isTransferFilter() {
        // Needs the model to have settings, because getSettings() is used without a null check.
        return mWidgetModel.getSettings().isTransferFilter();
    }

    @Override
    public String getTextFromValue(String value) {
        return null;
    }

    /**
     * 返回目标参数过滤条件
     *
     * @param targetId 目标参数Id
     * @return 目标参数过滤条件
     */
    private JSONObject getTargetFilter(String targetId) {
        // Searches the three target groups in order and returns the formatted filter of the first
        // target whose ID matches, or null when none matches.
        List<IFBIDimensionModel> t0List = mWidgetModel.getTarget1().values();
        List<IFBIDimensionModel> t1List = mWidgetModel.getTarget2().values();
        List<IFBIDimensionModel> t2List = mWidgetModel.getTarget3().values();

        List<IFBIDimensionModel> tList = new ArrayList<>();
        tList.addAll(t0List);
        tList.addAll(t1List);
        tList.addAll(t2List);

        for (int i = 0, count = tList.size(); i < count; i++) {
            final IFBIDimensionModel target = tList.get(i);
            if (IFStringUtils.equals(targetId, target.getID())) {
                return IFBIUtils.makeFilterCommonFormat(target.getFilterValue());
            }
        }
        return null;
    }

    @Override
    public void setValue(String value) {
    }

    public void showLinkageIcon() {
        if (null != this.titleBar) {
            titleBar.setHasLinkage(true);
            titleBar.setVisited(false);
        }
    }

    public void hideLinkageIcon() {
        if (null != this.titleBar) {
            titleBar.setHasLinkage(false);
            titleBar.setVisited(false);
        }
    }

    @Override
    public JSONObject getTransferFilter(String targetId) {
        if (isTransferFilter()) {
            // With transfer on, the drill and relate filter is merged with the matching target's
            // filter; otherwise only the drill and relate filter is passed on.
            return IFBIUtils.mergeFilterArray(getFilter(), getTargetFilter(targetId));
        } else {
            return getFilter();
        }
    }

    @Override
    public Object getValue() {
        return null;
    }

    public IFBIFormTitleBar getTitleBar() {
        return titleBar;
    }

    @Override
    public JSONObject getWidgetOptions() {
        return widgetOptions;
    }

    @Override
    public void fireEventSingleUp(MotionEvent ev) {
    }

    public String getSessionID() {
        return sessionID;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On tablets the touched widget is raised above its siblings before the event is
        // dispatched normally.
        if (IFDeviceUtils.isPad()) {
            bringToFront();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public String featureName() {
        return this.getClass().getSimpleName();
    }

    public void setErrorView(@Nullable View errorView) {
        if (errorView == null) {
            // Passing null restores the main body only if an error view was hiding it; otherwise
            // nothing changes.
            if (mainBody.getVisibility() == GONE) {
                mainBody.setVisibility(VISIBLE);
                errorViewContainer.setVisibility(GONE);
            }
        } else {
            // A view can have only one parent, so it is detached first; addView() would otherwise
            // throw IllegalStateException.
            if (errorView.getParent() != null) {
                ((ViewGroup)errorView.getParent()).removeView(errorView);
            }
            mainBody.setVisibility(GONE);
            // The container holds at most one error view, since earlier contents are removed
            // first.
            errorViewContainer.removeAllViews();
            errorViewContainer.addView(errorView);
            errorViewContainer.setVisibility(VISIBLE);
        }
    }

    public void resize() {

    }

    @Override
    public Object getValueForSubmit() {
        // Delegates to getValue(), which returns null in this class.
        return getValue();
    }

    /**
     * The widget gets a driller for the new model, and reset() is called, which is empty here.
     * The title bar and data keep showing the old model until refreshData().
     */
    public void setWidgetModel(IFBIBaseWidgetModel widgetModel) {
        // The new driller is bound to this widget and starts with no drill state of its own.
        mWidgetModel = widgetModel;
        mDriller = new IFBICommonDriller(this);
        reset();
    }

}
