/*
 * Builds a landscape phone BI dashboard. Widgets from the options JSON are grouped into rows, and
 * each row becomes a horizontal ViewPager of widgets. The rows are stacked as pages of a vertical
 * pager, under a title bar, above a bottom toolbar, and beside a page indicator. Widgets load
 * lazily: a widget is triggered when its horizontal page is selected, and a row's first widget is
 * triggered when that row is selected. Every widget gets one shared relate interface, which builds
 * a filter and pushes it along the "linkages" chain to widgets in the same row. The widgets list
 * holds all widgets, and map ties each horizontal pager to its row's list; initData fills both in
 * the constructor before linkage or the adapters use them.
 */
package com.fr.android.bi.form;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fr.android.app.model.IFAppConfig;
import com.fr.android.bi.R;
import com.fr.android.bi.model.IFBIBaseWidgetModel;
import com.fr.android.bi.model.IFBIWidgetGrouper;
import com.fr.android.bi.model.dimension.IFBIDimensionModel;
import com.fr.android.bi.ui.IFIndicator;
import com.fr.android.bi.ui.IFReportToolbar;
import com.fr.android.bi.ui.VerticalViewPager;
import com.fr.android.bi.utils.IFBIRelateInterface;
import com.fr.android.bi.utils.IFBIRelateUtils;
import com.fr.android.bi.utils.IFBIUtils;
import com.fr.android.bi.utils.IFWidgetFactory;
import com.fr.android.bi.utils.relate.IFBIRelateListListener;
import com.fr.android.bi.utils.relate.IFBIRelateSelectorHelper;
import com.fr.android.bi.widget.BIBaseWidget;
import com.fr.android.effects.BaseEffects;
import com.fr.android.effects.Effectstype;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.platform.form.IFToolBar;
import com.fr.android.platform.ui.IFTopActionViewBar;
import com.fr.android.platform.utils.IFContextManager;
import com.fr.android.platform.utils.IFUIHelper;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFForm4PhoneHorizontal4BI extends IFForm4BI {
    /**
     * Height in dp taken off the screen height in initData to size every widget.
     */
    private static final int TOOL_HEIGHT = 110;
    /**
     * Passed to setDuration for each toolbar show or hide animation.
     */
    private static final int DURATION = 200;
    private LinearLayout mainContainer;
    private SwipeRefreshLayout swipeRefreshLayout;
    private VerticalViewPager verticalViewPager;
    private IFIndicator indicator;
    private IFTopActionViewBar titleBar;
    private List<ViewPager> viewPagers;
    private IFReportToolbar bottomToolbar;
    private List<BIBaseWidget> widgets;
    private IFBIRelateInterface biRelateInterface;
    /**
     * Overwritten by each doRelate call with the "filter" object of the latest relate options.
     */
    private JSONObject relateFilter;
    /**
     * Each row's horizontal pager mapped to the widgets in that row. Each widget is added to
     * exactly one row, so a lookup here finds at most one list.
     */
    private Map<ViewPager, List<BIBaseWidget>> map = new HashMap<ViewPager, List<BIBaseWidget>>();
    private boolean showFilter;
    private boolean isHomePage;
    /**
     * When options is null, nothing is inflated and the view fields stay null. Call order matters:
     * initListener needs the views found by initView, and initRelateInterface must run before
     * initData, because initWidget hands biRelateInterface to each widget it creates.
     */
    public IFForm4PhoneHorizontal4BI(Context context, String uiTitle, JSONObject options, String sessionID, boolean isFavourite,
                                     boolean showFilter, boolean isHomePage, int entryinfoid,
                                     int width, int height) {
        super(context, uiTitle, sessionID, isFavourite, entryinfoid, width, height);
        this.showFilter = showFilter;
        this.isHomePage = isHomePage;
        this.viewPagers = new ArrayList<ViewPager>();
        this.widgets = new ArrayList<BIBaseWidget>();
        if (options != null) {
            LayoutInflater.from(context).inflate(com.fr.android.bi.R.layout.fr_bi_form_page_layout, this);
            initView();
            initListener();
            initRelateInterface();
            initData(context, options);
        }
    }

    private void initView() {
        titleBar = (IFTopActionViewBar) findViewById(com.fr.android.bi.R.id.fr_top_action_bar);
        titleBar.setTitle(uiTitle);
        titleBar.noShowBackText();
        mainContainer = (LinearLayout) findViewById(com.fr.android.bi.R.id.fr_bi_form_container);
        indicator = (IFIndicator) findViewById(com.fr.android.bi.R.id.fr_bi_form_indicator);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(com.fr.android.bi.R.id.fr_bi_form_land_swipe);
        verticalViewPager = (VerticalViewPager) findViewById(com.fr.android.bi.R.id.fr_bi_form_vertical_view_pager);
        bottomToolbar = (IFReportToolbar) findViewById(com.fr.android.bi.R.id.fr_bottom_bar);
        // Collect and page buttons are hidden first; the filter and collect buttons are then
        // turned back on only when their conditions hold.
        bottomToolbar.hideCollect();
        bottomToolbar.hidePage();
        if(showFilter) {
            bottomToolbar.hideFilter(false);
        }
        // Collect is offered only off the home page, when online, and when the context manager
        // allows it; a favourite starts with the pressed icon.
        if(!isHomePage && !IFAppConfig.isOffLine && !IFContextManager.isNoShowCollectButton()) {
            bottomToolbar.showCollect();
            if (isFavourite) {
                bottomToolbar.setCollectIcon(R.drawable.fr_icon_like_press);
            }
        }
    }

    private void initListener() {
        titleBar.setOnBackListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).onBackPressed();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((IFFormActivity4BI)getContext()).doRefresh();
            }
        });
        verticalViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Re-applies the indicator's current page on every scroll frame; the page number
                // itself changes only in onPageSelected.
                indicator.gotoPage(indicator.getCurrent());
            }

            @Override
            public void onPageSelected(int position) {
                // The indicator counts from 1 and the pager from 0, so row 0 shows as page 1.
                indicator.gotoPage(position + 1);
                HorizontalViewPagerAdapter adapter = (HorizontalViewPagerAdapter) viewPagers.get(position).getAdapter();
                // trigger(0) does nothing when the row holds no widget.
                adapter.trigger(0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        bottomToolbar.setOnShareListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int exportWidth = mainContainer.getWidth();
                int exportHeight = mainContainer.getHeight();
                // Captures mainContainer at its current on-screen size.
                IFUIHelper.doShareScreenHorizontal(exportWidth, exportHeight, getContext(), mainContainer);
            }
        });
        bottomToolbar.setOnFilterListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doFilter();
            }
        });

        bottomToolbar.setOnCollectListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doCollection();
            }
        });
    }

    /**
     * The title bar's visibility serves as the shown or hidden state for both bars.
     */
    private void changeToolbarVisibility() {
        if (titleBar.getVisibility() == VISIBLE) {
            hideAll();
        } else {
            showAll();
        }
    }

    private void showAll() {
        // The guard makes a repeated call a no-op, so the animation does not replay.
        if (titleBar.getVisibility() != VISIBLE) {
            startAnim(titleBar, Effectstype.Slidetop);
            titleBar.setVisibility(VISIBLE);
            startAnim(bottomToolbar, Effectstype.SlideBottom);
            bottomToolbar.setVisibility(VISIBLE);
            int currentItem = verticalViewPager.getCurrentItem();
            // Needs at least one row. The adapter of the current row is used, but zoomInAndOut
            // resizes every widget on the form, because the widgets' space changed with the bars.
            HorizontalViewPagerAdapter adapter = (HorizontalViewPagerAdapter) viewPagers.get(currentItem).getAdapter();
            adapter.zoomInAndOut();
        }
    }

    private void hideAll() {
        // Mirror of showAll: both bars fade out and are removed from layout, then all widgets are
        // resized to the freed space.
        if(titleBar.getVisibility() == VISIBLE) {
            startAnim(titleBar, Effectstype.Fadeout);
            titleBar.setVisibility(GONE);
            startAnim(bottomToolbar, Effectstype.Fadeout);
            bottomToolbar.setVisibility(GONE);
            int currentItem = verticalViewPager.getCurrentItem();
            HorizontalViewPagerAdapter adapter = (HorizontalViewPagerAdapter) viewPagers.get(currentItem).getAdapter();
            adapter.zoomInAndOut();
        }
    }

    private void initRelateInterface() {
        biRelateInterface = new IFBIRelateInterface() {
            @Override
            public void doRelate(final String widgetName, final String seriesName, final String cateName, JSONArray targetIds) {
                // Looks up the clicked widget by id. Its first targetIds entry names the
                // dimension, and the first relate options are built with an empty target name.
                final BIBaseWidget widget = getBIWidgetFromList(widgets, widgetName);
                if(widget != null) {
                    final String dimensionName = targetIds.optString(0);
                    IFBIBaseWidgetModel widgetModel = widget.getWidgetModel();
                    Map<String, IFBIDimensionModel> dimensionMap = widgetModel.getAllDimensionMap();
                    IFBIDimensionModel dimensionModel = dimensionMap.get(dimensionName);
                    try {
                        JSONObject relateOptions = widget.getRelateOptions(seriesName, cateName, "", dimensionName);
                        relateFilter = relateOptions.optJSONObject("filter");
                        IFBIDimensionModel.Src.Expression expression = dimensionModel.getSrc().getExpression();
                        // Without an expression, the dimension itself is the linkage target.
                        if (expression != null) {
                            List<String> relateList = IFBIRelateUtils.getMultipleRelateList(dimensionName, widgetModel);
                            // With exactly one entry no dialog is shown and that entry is the
                            // target linked through; otherwise the user picks a target and the
                            // filter is rebuilt from that choice.
                            if(relateList.size() == 1) {
                                relateOtherWidgets(widgetName, relateFilter, relateList.get(0));
                            } else {
                                IFBIRelateSelectorHelper.getInstance(getContext()).showRelateDialog(getContext(), widgetModel, dimensionName, new IFBIRelateListListener() {
                                    @Override
                                    public void getTargetNameOfClickedItem(String originalTargetName) {
                                        JSONObject relateOptions = widget.getRelateOptions(seriesName, cateName, originalTargetName, dimensionName);
                                        relateFilter = relateOptions.optJSONObject("filter");
                                        relateOtherWidgets(widgetName, relateFilter, originalTargetName);
                                    }
                                });
                            }
                        } else {
                            relateOtherWidgets(widgetName, relateFilter, dimensionName);
                        }
                    } catch (Exception e) {
                        // Any exception here, from the options or the dimension lookup, is logged
                        // and the linkage is dropped.
                        e.printStackTrace();
                        IFLogger.error(e.getMessage());
                    }
                }
            }

            @Override
            public void doTableRelate(JSONObject filter, String widgetName, String targetId) {
                // A table widget hands over its own filter, which is passed on unchanged.
                relateOtherWidgets(widgetName, filter, targetId);
            }
        };
    }

    @Nullable
    private BIBaseWidget getBIWidgetFromList(List<BIBaseWidget> widgetList, String widgetName) {
        BIBaseWidget result = null;
        for(BIBaseWidget widget : widgetList) {
            if(IFStringUtils.equals(widgetName, widget.getBIWidgetId())) {
                result = widget;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the row list that holds the widget, matched by equals, or null when no row holds it;
     * relateOtherWidgets then does nothing.
     */
    private List<BIBaseWidget> getWidgetListByWidget(BIBaseWidget widget) {
        List<BIBaseWidget> result = null;

        Set<ViewPager> set = this.map.keySet();
        for(ViewPager viewPager : set) {
            List<BIBaseWidget> biBaseWidgets = this.map.get(viewPager);
            for(BIBaseWidget biBaseWidget : biBaseWidgets) {
                if(biBaseWidget.equals(widget)) {
                    result = biBaseWidgets;
                    break;
                }
            }
            if(result != null) {
                break;
            }
        }

        return result;
    }

    /**
     * Linkage spreads only inside the row (horizontal pager) that holds the source widget. Each
     * target listed in the source's "linkages" gets the merged filter and then acts as the source
     * for its own targets, with the original filter and targetId. A widget already on the chain,
     * the first source included, is skipped, so linkages that loop back end there.
     */
    private void relateOtherWidgets(String widgetName, JSONObject filter, String targetId) {
        relateOtherWidgets(widgetName, filter, targetId, new HashSet<String>());
    }

    private void relateOtherWidgets(String widgetName, JSONObject filter, String targetId, Set<String> visited) {
        // visited holds only the current path. A widget reached by two branches is related twice:
        // if A links to B and C, and B links to C, then C is related under B, removed again on
        // return, and then related a second time directly from A.
        visited.add(widgetName);
        BIBaseWidget relateWidget = getBIWidgetFromList(widgets, widgetName);
        List<BIBaseWidget> widgetListByWidget = getWidgetListByWidget(relateWidget);
        if(widgetListByWidget != null) {
            for (BIBaseWidget temp : widgetListByWidget) {
                String key = temp.getBIWidgetId();
                if (!visited.contains(key)) {
                    if(isDirectRelate(key, relateWidget)) {
                        BIBaseWidget widget = getBIWidgetFromList(widgetListByWidget, key);
                        if(widget != null) {
                            try {
                                widget.showLinkageIcon();
                                // The target receives the incoming filter merged with the source's
                                // transfer filter for targetId, tagged with the current source's
                                // id under "key".
                                JSONObject result = IFBIUtils.mergeFilterArray(filter, relateWidget.getTransferFilter(targetId));
                                result.put("key", widgetName);
                                widget.getWidgetModel().setLinkedWidget(relateWidget.getWidgetModel().toJSON());
                                widget.doRelate(result);
                                // The recursion passes the original filter, not the merged result,
                                // so each hop merges only its own source's transfer filter.
                                relateOtherWidgets(key, filter, targetId, visited);
                            } catch (JSONException e) {
                                IFLogger.error(e.getMessage());
                            }
                        }
                    }
                }
            }
        }
        // Removed on return so that sibling branches may revisit this widget.
        visited.remove(widgetName);
    }

    /**
     * True only when the source's "linkages" array has an entry whose "to" equals key; false for a
     * null source or a missing array.
     */
    private boolean isDirectRelate(String key, BIBaseWidget relateWidget) {
        boolean related = false;
        if(relateWidget!= null) {
            JSONArray linkagesArray = relateWidget.getWidgetOptions().optJSONArray("linkages");
            if(linkagesArray != null) {
                for (int i = 0; i < linkagesArray.length(); i++) {
                    JSONObject temObj = linkagesArray.optJSONObject(i);
                    String temStr = temObj.optString("to");
                    if (temStr.equals(key)) {
                        related = true;
                        break;
                    }
                }
            }
        }
        return related;
    }

    private void initData(Context context, JSONObject options) {
        // Widget height is the screen height less TOOL_HEIGHT dp, and widget width is the screen
        // width less 25 dp (15 + 10).
        int titleHeight = IFHelper.dip2px(getContext(), TOOL_HEIGHT);
        int widgetHeight = IFDeviceUtils.getScreenHeight(getContext()) - titleHeight;
        int widgetWidth = IFDeviceUtils.getScreenWidth(getContext()) - IFHelper.dip2px(getContext(), 15) - IFHelper.dip2px(getContext(), 10);
        IFBIWidgetGrouper widgetGrouper = new IFBIWidgetGrouper(options);
        int groupSize = widgetGrouper.getGroupNum();
        if(groupSize > 0) {
            List<List<JSONObject>> groupList = widgetGrouper.getGroupList();
            // viewPagers grows in groupList order, so a vertical page index equals the group
            // index.
            for (List<JSONObject> list : groupList) {
                List<BIBaseWidget> horizontalList = new ArrayList<BIBaseWidget>();
                initWidget(widgetHeight, widgetWidth, list, horizontalList);
                initHorizontalViewPager(context, viewPagers, horizontalList);
            }
        }

        // The indicator shows only with two or more rows. A row whose widgets all failed to build
        // still gets a pager, so groupSize matches the page count.
        if(viewPagers.size() <= 1) {
            indicator.setVisibility(GONE);
        } else {
            indicator.setTotal(groupSize);
            indicator.gotoPage(1);
            indicator.setAutoHide(true);
        }
        ViewPagerAdapter<ViewPager> adapter = new ViewPagerAdapter<ViewPager>(viewPagers);
        verticalViewPager.setAdapter(adapter);
        // A fresh pager already at item 0 reports no selection, so the first row's first widget is
        // triggered directly here.
        verticalViewPager.setCurrentItem(0);
        if(viewPagers.size() > 0) {
            HorizontalViewPagerAdapter pagerAdapter = (HorizontalViewPagerAdapter) viewPagers.get(0).getAdapter();
            pagerAdapter.trigger(0);
        }
    }

    private void initHorizontalViewPager(Context context, List<ViewPager> viewPagers, final List<BIBaseWidget> horizontalList) {
        ViewPager horizontalViewPager = new ViewPager(context);
        horizontalViewPager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        HorizontalViewPagerAdapter adapter = new HorizontalViewPagerAdapter(horizontalList);
        horizontalViewPager.setAdapter(adapter);
        horizontalViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                BIBaseWidget biBaseWidget = horizontalList.get(position);
                // A lazy widget loads only once its page is selected.
                if(biBaseWidget.isLazy()) {
                    biBaseWidget.trigger();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Registers the row so linkage can find the widgets that share it.
        this.map.put(horizontalViewPager, horizontalList);
        viewPagers.add(horizontalViewPager);
    }

    private void initWidget(int widgetHeight, int widgetWidth, List<JSONObject> list, List<BIBaseWidget> horizontalList) {
        for(JSONObject object : list) {
            BIBaseWidget widget4bi = IFWidgetFactory.createWidget4BI(getContext(), object, this.sessionID, this.entryinfoid, widgetWidth, widgetHeight,true);
            // A widget the factory cannot build is skipped, so a row may hold fewer widgets than
            // its JSON entries, or none.
            if(widget4bi != null) {
                widget4bi.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                int biTablePadding = 4;
                widget4bi.setPadding(biTablePadding, biTablePadding, biTablePadding, biTablePadding);
                widget4bi.setBackgroundColor(Color.WHITE);
                widget4bi.setRelateInterface(biRelateInterface);
                // Lazy load defers data loading until trigger is called from a pager selection.
                widget4bi.setLazyLoad(true);
                widgets.add(widget4bi);
                horizontalList.add(widget4bi);
            }
        }
    }

    @Override
    public IFToolBar getBottomBar() {
        return bottomToolbar;
    }

    @Override
    protected boolean isOrientationPortrait() {
        // Marks this form as landscape.
        return false;
    }

    @Override
    public void filterBIParameter(JSONObject paraObject) {
        // Every widget receives the same parameter object.
        for(BIBaseWidget widget : widgets) {
            widget.doFilterParameter(paraObject);
        }
    }

    @Override
    public void filterBIDimensions(IFBIBaseWidgetModel model) {
        for(BIBaseWidget widget : widgets) {
            // Only widgets whose id matches the model take the new model and reload their data.
            if(widget != null && IFStringUtils.equals(model.getWidgetID(), widget.getBIWidgetId())) {
                widget.setWidgetModel(model);
                widget.refreshData();
            }
        }
    }

    /**
     * Non-static because zoomInAndOut reads the outer widgets list. Its pages are the widget views
     * themselves, so isViewFromObject compares by identity.
     */
    public class HorizontalViewPagerAdapter extends PagerAdapter {
        private List<BIBaseWidget> viewList;

        HorizontalViewPagerAdapter(List<BIBaseWidget> viewList) {
            this.viewList = viewList;
        }

        public int getCount() {
            return this.viewList.size();
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public BIBaseWidget instantiateItem(ViewGroup container, int position) {
            BIBaseWidget chartView = this.viewList.get(position);
            container.addView(chartView);
            return chartView;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            BIBaseWidget view = (BIBaseWidget)object;
            container.removeView(view);
        }

        private void trigger(int position) {
            // A position past the end returns, so trigger(0) on an empty row does nothing.
            if(position >= this.viewList.size()) {
                return;
            }
            BIBaseWidget chartView = this.viewList.get(position);
            if(chartView.isLazy()) {
                chartView.trigger();
            }
        }

        private void zoomInAndOut() {
            for(BIBaseWidget widget : widgets) {
                widget.resize();
            }
        }


    }

    /**
     * Pages are the horizontal row pagers, each added to and removed from the vertical pager as it
     * pages.
     */
    private static class ViewPagerAdapter<T extends View> extends PagerAdapter {
        private List<T> viewList;

        ViewPagerAdapter(List<T> viewList) {
            this.viewList = viewList;
        }

        public int getCount() {
            return this.viewList.size();
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            T view = this.viewList.get(position);
            container.addView(view);
            return view;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            T view = (T)object;
            container.removeView(view);
        }

    }

    /**
     * The animation starts before the caller changes visibility.
     */
    private void startAnim(View view, Effectstype type) {
        BaseEffects effects = type.getAnimator();
        effects.setDuration(DURATION);
        effects.start(view);
    }
}
