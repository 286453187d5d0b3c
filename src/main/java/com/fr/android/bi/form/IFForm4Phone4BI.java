/*
 * Builds the phone (portrait) BI form: the options' widgets are split into groups by
 * IFBIWidgetGrouper, and each group becomes one page of a ViewPager. Each page holds a
 * FormRecyclerView backed by its own FormListAdapter inside a SwipeRefreshLayout, and an indicator
 * tracks the current page. The layouts list holds the page lists in order, and parameter filters,
 * dimension updates, web view cleanup and refresh-end handling all go through it to each page's
 * adapter. A bottom toolbar carries filter, collect and share actions, and the top bar handles
 * back.
 */
package com.fr.android.bi.form;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fr.android.bi.R;
import com.fr.android.bi.model.IFBIBaseWidgetModel;
import com.fr.android.bi.model.IFBIWidgetGrouper;
import com.fr.android.bi.ui.IFIndicator;
import com.fr.android.bi.utils.IFBIUtils;
import com.fr.android.message.IFUITopMessager;
import com.fr.android.platform.form.IFToolbarCenter;
import com.fr.android.platform.ui.IFTopActionViewBar;
import com.fr.android.platform.utils.IFContextManager;
import com.fr.android.platform.utils.IFUIHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFUIConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IFForm4Phone4BI extends IFForm4BI {

    private IFTopActionViewBar topToolsBar;
    private IFIndicator indicator;
    private ViewPager viewPager;
    private IFToolbarCenter bottomBar;
    private LayoutInflater inflater;
    /**
     * One list per page, in page order; every fan-out method walks this list and reaches each
     * page's adapter through it.
     */
    private List<RecyclerView> layouts = new ArrayList<>();
    /**
     * Reassigned for each page, so it ends up holding the last page's refresh layout.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    public IFForm4Phone4BI(Context context, String uiTitle, final JSONObject options, String sessionID, boolean isFavourite, final int entryinfoid, int showWidth, int showHeight) {
        super(context, uiTitle, sessionID, isFavourite, entryinfoid, showWidth, showHeight);
        inflater = LayoutInflater.from(context);

        initView();
        initWidgets(options);
        initListener();
    }

    private void initView() {
        inflater.inflate(R.layout.fr_bi_form_page_layout, this);
        topToolsBar = (IFTopActionViewBar) findViewById(R.id.fr_top_action_bar);
        topToolsBar.setTitle(uiTitle);

        indicator = (IFIndicator) findViewById(R.id.fr_bi_form_indicator);
        viewPager = (ViewPager) findViewById(R.id.fr_bi_form_view_pager);

        bottomBar = (IFToolbarCenter) findViewById(R.id.fr_bi_form_bottom_bar);
    }

    private void initListener() {
        topToolsBar.setOnBackListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).onBackPressed();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The indicator counts pages from 1, so ViewPager position 0 is shown as page 1.
                indicator.gotoPage(position + 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        bottomBar.setOnFilterListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doFilter();
            }
        });

        if(isFavourite){
            // The favourite icon is set before the collect button may be hidden below.
            bottomBar.setCollectIcon(R.drawable.fr_icon_like_press);
        }
        bottomBar.setOnCollectListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doCollection();
            }
        });
        bottomBar.setOnShareListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToShare4Phone();
            }
        });

        if(IFContextManager.isNoShowCollectButton()){
            bottomBar.hideCollect();
        }
    }

    private void goToShare4Phone() {
        Context context = getContext();
        // Only the ViewPager is captured, so the shared image covers the visible page and not the
        // toolbars.
        int width = viewPager.getWidth();
        int height = viewPager.getHeight();
        IFUIHelper.getShareHeight(context, topToolsBar.getHeight());
        IFUIHelper.doShareScreen(width, height, context, viewPager);
    }

    private void initWidgets(final JSONObject options) {
        /**
         * 增加是否联动的JSON判断
         */
        IFBIUtils.applyDefaultLinkage(options);
        final IFBIWidgetGrouper widgetGrouper = new IFBIWidgetGrouper(options);
        int groupNum = widgetGrouper.getGroupNum();
        // The indicator is shown only when there is more than one page.
        indicator.setVisibility(groupNum > 1 ? View.VISIBLE : View.GONE);
        indicator.setTotal(groupNum);
        indicator.gotoPage(1);
        indicator.setAutoHide(false);
        // Cleared so that a repeated call does not keep lists from an earlier build.
        layouts.clear();
        List<View> allViews = new ArrayList<>();
        for (int i = 0; i < groupNum; i++) {
            JSONObject object = widgetGrouper.getGroup(i);
            JSONObject dimensions;
            try {
                dimensions = options.optJSONObject("dimensions");
                // The top-level "dimensions" object is copied into every group; if put throws, the
                // exception is logged and that page is left out entirely.
                object.put("dimensions", dimensions);

                View item = inflater.inflate(R.layout.fr_bi_form_view_pager_item, viewPager, false);
                allViews.add(item);

                swipeRefreshLayout = (SwipeRefreshLayout) item.findViewById(R.id.fr_bi_form_refresh_layout);
                FormRecyclerView recyclerView = (FormRecyclerView) item.findViewById(R.id.fr_bi_form_list);
                // Each page gets its own adapter built with the same session, entry and display
                // size.
                FormListAdapter adapter = new FormListAdapter(getContext(), sessionID, entryinfoid, showWidth, showHeight);
                adapter.setData(object);
                recyclerView.setAdapter(adapter);
                swipeRefreshLayout.setOnRefreshListener(mRefreshListener);
                adapter.preload4Relate();
                layouts.add(recyclerView);
            } catch (JSONException e) {
                IFLogger.error(e.getLocalizedMessage());
            }
        }
        // The adapter receives the pages already built, so it only attaches and detaches them.
        ViewPagerAdapter adapter = new ViewPagerAdapter(allViews);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void notifyRefreshEnd(boolean refreshEnd) {
        // The spinners of all pages (each list's parent) stop first, whether or not the
        // refresh succeeded.
        for (RecyclerView layout : layouts) {
            ((SwipeRefreshLayout) layout.getParent()).setRefreshing(false);
        }
        if(refreshEnd){
            String successMsg = getContext().getString(R.string.fr_refresh_succeeded);
            IFUITopMessager.topInfo(getContext(), successMsg, IFUIConstants.TEXT_COLOR_BLUE);
        } else {
            String failedMsg = getContext().getString(R.string.fr_refresh_failed);
            IFUITopMessager.topInfo(getContext(), failedMsg, IFUIConstants.TEXT_COLOR_RED);
        }
    }

    @Override
    protected boolean isOrientationPortrait() {
        // The phone form reports portrait orientation.
        return true;
    }

    private static class ViewPagerAdapter extends PagerAdapter {

        private List<View> viewList;

        ViewPagerAdapter(List<View> viewList) {
            this.viewList = viewList;
        }

        @Override
        public int getCount()
        {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The page view itself is the key returned by instantiateItem, so a plain identity
            // check matches them.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // No views are created or recycled here; each position reuses the view built in
            // initWidgets.
            View view = viewList.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

    }

    @Override
    public IFToolbarCenter getBottomBar() {
        return bottomBar;
    }

    @Override
    public void filterBIParameter(JSONObject paraObject) {
        if(layouts != null && layouts.size() > 0){
            for(RecyclerView layout : layouts){
                // The cast holds because initWidgets gives every list a FormListAdapter.
                FormListAdapter adapter = (FormListAdapter) layout.getAdapter();
                adapter.filterPara(paraObject);
            }
        }
    }

    @Override
    public void filterBIDimensions(IFBIBaseWidgetModel widget) {
        if(layouts != null && layouts.size() > 0){
            for(RecyclerView layout : layouts){
                FormListAdapter adapter = (FormListAdapter) layout.getAdapter();
                adapter.filterDimensions(widget);
            }
        }
    }

    public void clearWebViews(){
        if(layouts != null && layouts.size() > 0){
            for(RecyclerView layout: layouts){
                FormListAdapter adapter = (FormListAdapter) layout.getAdapter();
                adapter.clearWebViews();
            }
        }
    }
}
