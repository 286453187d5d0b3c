/*
 * Builds the tablet (landscape) BI form: it inflates a toolbar, a pull-to-refresh container and a
 * free-position layout, then places each widget from the options' "widgets" object at its own
 * bounds, scaled so the layout fits the shown width. Every placed widget goes into mBIBaseWidgets,
 * the shared list that parameter filtering, dimension updates, linkage and refresh all walk. A
 * click or table selection on one widget reaches biRelateInterface, which follows the "linkages"
 * graph and pushes a merged filter into each reachable widget. Submit and reset widgets get click
 * handlers that re-read parameters and refresh data, and the filter attacher refreshes data only
 * when no submit widget exists.
 */
package com.fr.android.bi.form;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.fr.android.base.IFBaseWidget;
import com.fr.android.bi.R;
import com.fr.android.bi.model.IFBIBaseWidgetModel;
import com.fr.android.bi.parameter.convert.IFParameter4BIBase;
import com.fr.android.bi.parameter.widgetattach.IFParaAttacherFilter;
import com.fr.android.bi.utils.IFBIRelateInterface;
import com.fr.android.bi.utils.IFBIUtils;
import com.fr.android.bi.utils.IFJSONHelper4BI;
import com.fr.android.bi.utils.IFWidgetFactory;
import com.fr.android.bi.widget.BIBaseWidget;
import com.fr.android.bi.widget.BIResetWidget;
import com.fr.android.bi.widget.BISubmitWidget;
import com.fr.android.bi.widget.IFChart4BI;
import com.fr.android.bi.widget.attacher.BIBaseFilterWidget4Pad;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUITopMessager;
import com.fr.android.platform.form.IFToolBar;
import com.fr.android.platform.form.IFToolBar4Pad;
import com.fr.android.platform.utils.IFContextManager;
import com.fr.android.platform.utils.IFUIHelper;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.ui.layout.core.CoreFitLayoutParams;
import com.fr.android.ui.layout.core.IFRelativeLayout4Pad;
import com.fr.android.utils.IFLinkManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFForm4Pad4BI extends IFForm4BI {
    private LayoutInflater mInflater;

    public IFForm4Pad4BI(Context context, String uiTitle, JSONObject options, String sessionID, boolean isFavourite, final int entryinfoid, int showWidth, int showHeight) {
        super(context, uiTitle, sessionID, isFavourite, entryinfoid, showWidth, showHeight);
        mInflater = LayoutInflater.from(context);
        // Options must be stored before initWidgets runs, since it reads the "widgets" object from
        // them.
        this.options = options;

        // Order matters: initView finds the views that initWidgets adds widgets to and that
        // initListener attaches handlers to.
        initView();
        initWidgets();
        initListener();
    }

    private IFToolBar4Pad toolbarRight;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private IFRelativeLayout4Pad mRelativeLayout4Pad;
    private JSONObject options;

    private void initView() {
        mInflater.inflate(R.layout.fr_bi_form_layout_pad, this);
        toolbarRight = (IFToolBar4Pad) findViewById(R.id.fr_bi_form_pad_toolbar);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.fr_bi_form_pad_swipe);
        mRelativeLayout4Pad = (IFRelativeLayout4Pad) findViewById(R.id.fr_bi_form_relative_layout);
        // drawArea is the region that goToShare4Pad captures as the shared screenshot.
        drawArea = (LinearLayout) findViewById(R.id.fr_bi_form_pad_draw);
    }

    private void initWidgets() {
        initToolbar();
        initRelateInterface();
        // Half the border padding is added to each widget's position and the full padding is taken
        // from its size, so neighbouring widgets are separated by one full gap.
        final int gap = IFDeviceUtils.getDimensionPx(getContext(), R.dimen.layout_border_padding);
        final JSONObject widgetObject = options.optJSONObject("widgets");
        // compileScale returns 1 for a null object, so computing it before the null check is
        // harmless.
        final float scale = compileScale(widgetObject);
        if (widgetObject == null) {
            return;
        }
        Iterator keys = widgetObject.keys();
        while (keys.hasNext()) {
            final String key = keys.next().toString();
            JSONObject object = widgetObject.optJSONObject(key);
            if(object == null || object.length() == 0){
                continue;
            }
            JSONObject bounds = object.optJSONObject("bounds");
            if (bounds == null) {
                continue;
            }
            // Example with scale 0.5 and gap 10: left 100 gives x = 50 + 5 = 55, and width 400
            // gives 200 - 10 = 190; gap / 2 is integer division, so a gap of 11 still adds only 5.
            int x = (int) (bounds.optInt("left") * scale + gap / 2);
            int y = (int) (bounds.optInt("top") * scale + gap / 2);
            int width = (int) (bounds.optInt("width") * scale - gap);
            int height = (int) (bounds.optInt("height") * scale - gap);
            // The widget is created even when it is marked invisible, and is then dropped by the
            // next check.
            BIBaseWidget widget = IFWidgetFactory.createWidget4BI(getContext(), object, sessionID, 0, width, height, false);
            if(widget == null || object.optBoolean("invisible", false)){
                continue;
            }
            widget.setRelateInterface(biRelateInterface);
            widget.setLayoutParams(new CoreFitLayoutParams(object.optString("type"), x, y, width, height));
            mRelativeLayout4Pad.addView(widget);
            // Only widgets that reach this point are listed, so invisible or uncreatable widgets
            // never receive filters, linkage or refreshes.
            mBIBaseWidgets.add(widget);
            widget.setBackgroundDrawable(IFResourceUtil.getDrawableById(R.drawable.fr_bi_widget_bg));
            // Triggered only after the widget is in the layout, in the list and wired to the
            // relate interface.
            widget.trigger();
        }
        // Runs after the loop so that every placed submit, reset and pad filter widget is seen,
        // and mHasSubmitWidget is final before any filter callback can fire.
        setButtonWidgetListener();
    }

    private void initToolbar() {
        toolbarRight.setTitle(uiTitle);
        toolbarRight.hideFilter(true);
        toolbarRight.hideSubmit();
        toolbarRight.hidePage();
        if (isFavourite) {
            toolbarRight.setCollectIcon(R.drawable.fr_icon_like_press);
        }
        // Hiding the collect button here takes effect even when the favourite icon was set just
        // above.
        if(IFContextManager.isNoShowCollectButton()){
            toolbarRight.hideCollect();
        }
    }

    private void initListener() {
        toolbarRight.setOnBackListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).onBackPressed();
            }
        });

        toolbarRight.setOnFilterListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doFilter();
            }
        });

        toolbarRight.setOnCollectListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doCollection();
            }
        });

        toolbarRight.setOnShareListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToShare4Pad();
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(mRefreshListener);
    }

    private void goToShare4Pad() {
        if(drawArea != null) {
            // A redraw is queued first so the captured area reflects the current content.
            drawArea.postInvalidate();
            final Context context = getContext();
            int width = IFUIHelper.getShareWidth(context, 0);
            // The share height is derived from the toolbar's current height, so the toolbar must
            // already be laid out.
            int height = IFUIHelper.getShareHeight(context, toolbarRight.getHeight());
            IFUIHelper.doShareScreen(width, height, context, drawArea);
        }
    }

    @Override
    public IFToolBar getBottomBar() {
        return toolbarRight;
    }

    @Override
    protected boolean isOrientationPortrait() {
        return false;
    }

    @Override
    public void filterBIParameter(JSONObject paraObject) {
        // The same parameter object is handed to every listed widget.
        if (mBIBaseWidgets != null && mBIBaseWidgets.size() > 0) {
            for (BIBaseWidget widget : mBIBaseWidgets) {
                if(widget != null){
                    widget.doFilterParameter(paraObject);
                }
            }
        }
    }

    @Override
    public void filterBIDimensions(IFBIBaseWidgetModel model) {
        if (mBIBaseWidgets != null && mBIBaseWidgets.size() > 0) {
            for (BIBaseWidget widget : mBIBaseWidgets) {
                // Widgets are matched by widget ID; only the first match gets the new model and
                // refreshes, after which the method returns.
                if(widget != null && IFStringUtils.equals(widget.getWidgetModel().getWidgetID(), model.getWidgetID())){
                    widget.setWidgetModel(model);
                    widget.refreshData();
                    return;
                }
            }
        }
    }

    public void clearWebViews() {
        if(mBIBaseWidgets != null && mBIBaseWidgets.size() > 0){
            for(BIBaseWidget widget: mBIBaseWidgets){
                // Only chart widgets hold web views, so other widget types are skipped.
                if(widget instanceof IFChart4BI){
                    ((IFChart4BI) widget).destroyWebView();
                }
            }
        }
    }

    /**
     * Holds the "filter" object from the most recent relate options computed in doRelate.
     */
    private JSONObject relateFilter;
    /**
     * Scratch result of the recursive linkage search; each call of the three-argument isRelate
     * resets it.
     */
    private boolean isRelate;

    @Override
    public void notifyRefreshEnd(boolean refreshEnd) {
        // The pull-to-refresh spinner is stopped before the result message is shown, whether the
        // refresh succeeded or failed.
        mSwipeRefreshLayout.setRefreshing(false);
        if(refreshEnd){
            String successMsg = getContext().getString(R.string.fr_refresh_succeeded);
            IFUITopMessager.topInfo(getContext(), successMsg, IFUIConstants.TEXT_COLOR_BLUE);
        } else {
            String failedMsg = getContext().getString(R.string.fr_refresh_failed);
            IFUITopMessager.topInfo(getContext(), failedMsg, IFUIConstants.TEXT_COLOR_RED);
        }
    }

    private void initRelateInterface() {
        biRelateInterface = new IFBIRelateInterface() {

            @Override
            public void doRelate(String widgetName, String seriesName, String cateName, JSONArray data) {
                // Every listed widget whose BI ID equals widgetName is asked for relate options,
                // using the first element of data as the relate value.
                for(BIBaseWidget widget1: mBIBaseWidgets) {
                    if(widget1 != null && IFStringUtils.equals(widget1.getBIWidgetId(), widgetName)) {
                        JSONObject temp = widget1.getRelateOptions(seriesName, cateName, "", data.optString(0));
                        relateFilter = temp.optJSONObject("filter");
                        // Linkage spreads to other widgets only when the relate options report
                        // "hasLinkage".
                        if(temp.optBoolean("hasLinkage")) {
                            relateOtherWidgets(widgetName, relateFilter, data.optString(0));
                        }
                    }
                }
            }

            @Override
            public void doTableRelate(JSONObject filter, String widgetName, String relateValue) {
                // Table widgets supply their filter and value directly, so no relate options are
                // computed here.
                relateOtherWidgets(widgetName, filter, relateValue);
            }


        };
    }

    private IFBIRelateInterface biRelateInterface;

    private void relateOtherWidgets(String widgetName, JSONObject parameter, String relateValue) {
        // If several widgets share the ID the last one wins; if none matches, no target widget is
        // updated.
        BIBaseWidget trigerWidget = null;
        for(BIBaseWidget widget1 : mBIBaseWidgets) {
            if(IFStringUtils.equals(widget1.getBIWidgetId(), widgetName)) {
                trigerWidget = widget1;
            }
        }
        for (BIBaseWidget widget : mBIBaseWidgets) {
            String key = widget.getBIWidgetId();
            // The triggering widget itself is skipped, and a target must be reachable from it
            // through the "linkages" chain.
            if (!IFStringUtils.equals(key, widgetName) && isRelate(key, widgetName) && trigerWidget != null) {
                // A fresh filter is built for each target: the trigger's transfer filter for the
                // value, merged with the supplied parameter and tagged with the trigger ID under
                // "key".
                JSONObject filter = trigerWidget.getTransferFilter(relateValue);
                try {
                    filter = IFBIUtils.mergeFilterArray(parameter, filter);
                    filter.put("key", widgetName);
                    widget.doRelate(filter);
                } catch (JSONException e) {
                    IFLogger.error(e.getMessage());
                }
            }
        }
    }

    private float compileScale(JSONObject widgets) {
        float scale = 1;
        if (widgets != null && widgets.length() > 0) {
            /** ------------------- scale 算法--------------------
             *          scale        =    (显示宽度 + 间距)  /    最右边控件的距离
             */
            int gap = IFDeviceUtils.getDimensionPx(getContext(), R.dimen.layout_border_padding);
            int windowWidth = showWidth + gap;
            // Example: showWidth 1000 and gap 10 give a window width of 1010; with a rightmost
            // edge of 2020 the scale is 1010 / 2020 = 0.5.
            scale = ((float) windowWidth) / getMaxWidth(widgets);
        }
        return scale;
    }

    /**
     * 需要倍数化的右侧
     */
    private int getMaxWidth(JSONObject widgets) {
        // The right edge of each widget is left plus width; entries with no object or no bounds
        // are ignored, and the result is 0 when none has bounds.
        int maxR = 0;
        Iterator keys = widgets.keys();
        while (keys.hasNext()) {
            JSONObject ob = widgets.optJSONObject(keys.next().toString());
            if (ob != null) {
                JSONObject bounds = ob.optJSONObject("bounds");
                if (bounds != null) {
                    maxR = Math.max(bounds.optInt("width", 0) + bounds.optInt("left"), maxR);
                }
            }
        }

        return maxR;
    }

    /**
     * Checks whether key appears as a "to" target in fromId's "linkages" and also walks each
     * target's own linkages; a recursive call that finds it ends the walk.
     */
    private boolean isRelate(String key, String fromId) {
        return isRelate(key, fromId, new HashSet<String>());
    }

    private boolean isRelate(String key, String fromId, Set<String> visited) {
        JSONArray array = null;
        isRelate = false;
        // The visited set stops cycles: for links a to b and b to a, the second visit to a returns
        // false instead of looping.
        if (!visited.add(fromId)) {
            return false;
        }
        for (BIBaseWidget widget : mBIBaseWidgets) {
            if(IFStringUtils.equals(widget.getBIWidgetId(), fromId)) {
                array = widget.getWidgetOptions().optJSONArray("linkages");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        // A direct "to" match ends the scan with true; otherwise the search
                        // descends into that target's own linkages.
                        String temStr = array.optJSONObject(i).optString("to");
                        if (temStr.equals(key)) {
                            isRelate = true;
                            break;
                        }
                        if (isRelate(key, temStr, visited)) {
                            break;
                        }
                    }
                }
            }
        }
        return isRelate;
    }

    /**
     * Set while the constructor wires the buttons; it decides whether doAfterFilter refreshes the
     * data widgets itself or leaves that to the submit click.
     */
    private boolean mHasSubmitWidget;

    /**
     * 给查询控件加监听器--提交和重置
     */
    private void setButtonWidgetListener() {
        for (BIBaseWidget bew : mBIBaseWidgets) {
            if (bew instanceof BISubmitWidget) {
                mHasSubmitWidget = true;
                ((BISubmitWidget) bew).setClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refreshWidgets();
                    }
                });
            }else if(bew instanceof BIResetWidget){
                ((BIResetWidget) bew).setClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Parameter widgets are looked up by session, so they are shared with the
                        // parameter pane of the same session.
                        List<IFBaseWidget> parameters = IFLinkManager.getParameterList(sessionID);
                        List<IFParameter4BIBase> temParameters = new ArrayList<>();
                        if (parameters != null) {
                            for (IFBaseWidget parameter : parameters) {
                                parameter.reset();
                                // Each parameter is cast to IFParameter4BIBase, so the session's
                                // parameter list must hold only that type.
                                temParameters.add((IFParameter4BIBase) parameter);
                            }
                            IFJSONHelper4BI.updateParameter(temParameters, sessionID);
                        }
                        // Filter widgets show the reset values first, and the data widgets then
                        // refresh against the updated parameter result.
                        refreshFilterValue();
                        refreshWidgets();
                    }
                });
            } else if(bew instanceof BIBaseFilterWidget4Pad) {
                ((BIBaseFilterWidget4Pad) bew).setFitLayout(mRelativeLayout4Pad);
            }
        }
    }

    public void refreshWidgets() {
        // One snapshot of the parameter result is applied to every data widget.
        JSONObject parameterResult = IFLinkManager.getParameterResult(sessionID);
        for (BIBaseWidget widget : mBIBaseWidgets) {
            // Pad filter widgets are skipped here; refreshFilterValue updates them instead.
            if (widget instanceof BIBaseFilterWidget4Pad) {
                continue;
            }
            widget.setFilterFromParameter(parameterResult);
            widget.refreshData();
        }
    }

    private void refreshFilterValue() {
        for (BIBaseWidget widget : mBIBaseWidgets) {
            if (widget instanceof BIBaseFilterWidget4Pad) {
                ((BIBaseFilterWidget4Pad) widget).refreshValue();
            }
        }
    }


    /**
     * Handed out through getAttacherFilter; when a submit widget exists, data widgets wait for its
     * click instead of refreshing after each filter.
     */
    private IFParaAttacherFilter mAttacherFilter = new IFParaAttacherFilter() {
        @Override
        public void doAfterFilter() { //过滤完成后刷新过滤控件的值
            refreshFilterValue();
            if(!mHasSubmitWidget){ //没有提交控件时直接刷新所有组件
                refreshWidgets();
            }
        }
    };

    public IFParaAttacherFilter getAttacherFilter() {
        return mAttacherFilter;
    }

    /**
     * Although declared last, this initializer runs before the constructor body, so the list
     * exists when initWidgets fills it.
     */
    private List<BIBaseWidget> mBIBaseWidgets = new ArrayList<>();
}
