/*
 * Base table widget that loads table data, shows it in a table view and pages through it from the
 * title bar. In the constructor, a cached result is shown when the app is offline and a cache
 * exists; otherwise a fresh load is requested. Each loaded response goes through onDataLoaded into
 * tableData and reloads tableView. Page changes, relate calls and filter changes update
 * currentPage before a reload. Once data is loaded, onMeasure shrinks the widget to fit the table.
 */
package com.fr.android.bi.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fr.android.app.model.IFAppConfig;
import com.fr.android.bi.R;
import com.fr.android.bi.model.IFBIBaseWidgetModel;
import com.fr.android.bi.utils.IFBIWidgetCacheManager;
import com.fr.android.bi.widget.table.model.IFBITableData;
import com.fr.android.bi.widget.table.model.IFBITableWidgetModel;
import com.fr.android.bi.widget.table.view.IFBITableView;
import com.fr.android.chart.IFChartWebEvent;
import com.fr.android.message.IFUIMessager;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.utils.IFLinkManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表控件基类，子类可创建自己的Data和View
 */

public abstract class BIBaseTable extends BIBaseWidget {

    protected IFBITableData tableData;
    protected IFBITableView tableView;
    protected boolean firstLoad;
    /**
     * Set whenever an error view is installed; while true, onMeasure keeps the default size.
     */
    private boolean isError;
    private boolean showTitle;
    protected boolean showNum;
    private int currentPage;
    private int totalPage;
    private boolean isDataLoaded = false;
    protected JSONObject dimensions;
    protected JSONObject sort;
    protected JSONObject view;
    private IFBITableWidgetModel widgetModel;

    public BIBaseTable(Context context, JSONObject conf, String sessionID, int entryId, int width, int height, boolean autoRelayout) {
        super(context, conf, sessionID, entryId, width, height, autoRelayout);

        // The cache is looked up per context and widget title, so two tables with the same title
        // in one context share an entry.
        JSONObject tableCache = IFBIWidgetCacheManager.getInstance().getTableCache(getContext().toString(), widgetModel.getWidgetTitle());
        firstLoad = true;
        if (tableCache != null && IFAppConfig.isOffLine) {

            onDataLoaded(tableCache);
        } else {
            refreshData();
        }
        // 设置点击分页控件
        getTitleBar().setHasPageView(true);
        // The first listener handles the previous-page control and the second the next-page
        // control.
        getTitleBar().setPageClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPreviousPage();
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoNextPage();
            }
        });
        getTitleBar().showTitle(showTitle);
    }

    @Override
    protected IFBIBaseWidgetModel onCreateWidgetDataModel(JSONObject conf) {
        widgetModel = new IFBITableWidgetModel(conf);
        return widgetModel;
    }

    protected IFBITableData createTableData(JSONObject options) {
        return new IFBITableData(options);
    }

    @Override
    protected void initData() {
        JSONObject conf = getWidgetOptions();
        tableData = createTableData(conf);
        tableData.setWidgetModel(getWidgetModel());
        tableData.setTableWidth(showWidth);
        currentPage = 1;

        JSONObject setting = conf.optJSONObject("settings");
        // A table shows its name unless settings turn it off; row numbers are off unless turned
        // on.
        showTitle = setting.optBoolean(keyCompat.showName, true);
        showNum = setting.optBoolean(keyCompat.showNumber, false);

        JSONObject filter;
        // A config without "filter" gets a default one, an empty value array with filter type 80,
        // written back into the widget options.
        if (!conf.has("filter")) {
            filter = new JSONObject();
            try {
                filter.put(keyCompat.filterType, 80);
                filter.put(keyCompat.filterValue, new JSONArray());
                conf.put("filter", filter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDataLoaded(JSONObject res) {
        // A response that has an "error" key is dropped: the loaded flag, data and view all stay
        // as they were.
        if (!res.has("error")) {
            setDataLoaded(true);
            // Options are refreshed before setData so the new rows are read with the current
            // settings.
            tableData.refreshOptions(getWidgetOptions());
            tableData.setData(res);
            tableView.reloadData();
        }
    }

    protected void gotoPreviousPage() {
        // Paging stops at page 1; a further tap only shows a short toast.
        if (currentPage > 1) {
            setCurrentPage(getCurrentPage() - 1);
            refreshData();
        } else {
            IFUIMessager.toast(getContext(), IFResourceUtil.getStringById(R.string.fr_page_first), 300);
        }
    }

    protected void gotoNextPage() {
        // The upper bound comes from totalPage; while totalPage is 0, next-page always shows the
        // last-page toast.
        if (currentPage < totalPage) {
            setCurrentPage(currentPage + 1);
            refreshData();
        } else {
            IFUIMessager.toast(getContext(), IFResourceUtil.getStringById(R.string.fr_page_last), 300);
        }
    }

    @NonNull
    @Override
    protected View createRenderer() {
        tableView = new IFBITableView(getContext());
        tableView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The data source is bound only if tableData already exists when the renderer is made.
        if (tableData != null) {
            tableView.setDataSource(tableData);
        }
        return tableView;
    }

    @Override
    public void setErrorView(@Nullable View errorView) {
        isError = errorView != null;
        super.setErrorView(errorView);
    }

    @Override
    protected boolean hasTitle() {
        return true;
    }

    @Override
    public void doRelate(JSONObject relateValues) {
        super.doRelate(relateValues);
        // The relate values become this table's filter before the reload, so the new request
        // carries them.
        setRelateFilter(relateValues);
        refreshData();
    }

    @Override
    public void doFilterParameter(JSONObject filterValue) {
        // A new filter value always restarts paging at page 1 before the filter is passed on.
        this.setCurrentPage(1);
        super.doFilterParameter(filterValue);
    }

    /**
     * Registered as the session's current chart view on tablets; it never intercepts touches and
     * always reports 1 from getScrollInY.
     */
    private IFChartWebEvent mEvent = new IFChartWebEvent() {
        @Override
        public boolean isInterceptTouchEvent(MotionEvent event) {
            return false;
        }

        @Override
        public int getScrollInY() {
            return 1;
        }

    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first touch of a gesture marks the title bar visited and, on a tablet, makes
        // this table the session's current chart view.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            IFBIFormTitleBar titleBar = getTitleBar();
            if(!titleBar.isVisited()){
                titleBar.setVisited(true);
            }
            if (IFDeviceUtils.isPad()) {
                IFLinkManager.setCurrentChartView(getSessionID(), mEvent);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /*
     * 获取当前页码
     */
    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int index) {
        this.currentPage = index;
        // The title bar's page display is updated with each change, using the current totalPage.
        getTitleBar().refreshPageNum(index,totalPage);
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int total) {
        this.totalPage = total;
        // An empty result sets the current page to 0, so the title bar reads 0 of 0.
        if (total == 0) {
            setCurrentPage(0);
        }
    }

    public boolean isDataLoaded() {
        return isDataLoaded;
    }

    public void setDataLoaded(boolean dataLoaded) {
        isDataLoaded = dataLoaded;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


        // The height drops by the unused space in the main body. With a main body of 500, a table
        // of 300 and a measured height of 600, diff is 200 and the height becomes 400. A taller
        // table gives a negative diff and a larger height, but never above showHeight.
        if (!isError && isDataLoaded) {
            int mainHeight = getMainBody().getMeasuredHeight();
            int contentHeight = tableView.getMeasuredHeight();
            int diffHeight = mainHeight - contentHeight;
            int adjustHeight = getMeasuredHeight() - diffHeight;
            adjustHeight = Math.min(showHeight, adjustHeight);
            setMeasuredDimension(getMeasuredWidth(), adjustHeight);
        }
    }
}
