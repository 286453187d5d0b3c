/*
 * Shows the BI widgets described by a report's "widgets" JSON as rows of a RecyclerView, one row
 * per layout slot. setData puts the widget entries into items in indexOfLayout order. Binding asks
 * getWidget for the row's widget, which builds it through IFWidgetFactory on first use and then
 * keeps it in caches by widget name. Every built widget gets the one shared IFBIRelateInterface,
 * whose callbacks push a linkage filter from the clicked widget along each widget's "linkages" to
 * other cached widgets. Parameter and dimension changes likewise reach only widgets already in
 * caches.
 */
package com.fr.android.bi.form;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fr.android.bi.model.IFBIBaseWidgetModel;
import com.fr.android.bi.model.dimension.IFBIDimensionModel;
import com.fr.android.bi.utils.IFBIRelateInterface;
import com.fr.android.bi.utils.IFBIRelateUtils;
import com.fr.android.bi.utils.IFBIUtils;
import com.fr.android.bi.utils.IFWidgetFactory;
import com.fr.android.bi.utils.relate.IFBIRelateListListener;
import com.fr.android.bi.utils.relate.IFBIRelateSelectorHelper;
import com.fr.android.bi.widget.BIBaseWidget;
import com.fr.android.bi.widget.IFChart4BI;
import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.utils.IFLinkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormListAdapter extends RecyclerView.Adapter<FormListAdapter.ViewHolder> {
    /**
     * Built once in the constructor and handed to every widget getWidget creates, so all linkage
     * callbacks come back to this adapter.
     */
    private IFBIRelateInterface biRelateInterface;

    /**
     * height becomes the panel height used when the form holds a single widget; paddingBottom is
     * fixed at 5dp and spaces the rows apart.
     */
    public FormListAdapter(Context context, String sessionID, int entryinfoid, int width, int height) {
        this.context = context;
        this.sessionID = sessionID;
        this.entryInfoID = entryinfoid;
        this.showWidth = width;
        this.showHeight = height;
        paddingBottom = IFHelper.dip2px(context, 5f);
        initRelateInterface();
    }

    private Context context;
    private String sessionID;
    private int entryInfoID;
    private int showWidth;
    private int showHeight;
    private final int paddingBottom;
    /**
     * Widget JSON entries in display order, rebuilt by setData; RecyclerView position i shows
     * items.get(i).
     */
    private final List<JSONObject> items = new ArrayList<>();

    /**
     * Filter from the most recent chart click; each doRelate, and each choice made in the relate
     * dialog, overwrites it.
     */
    private JSONObject relateFilter;

    /**
     * Widgets by the name they were created for. setData clears items but not this map, so a name
     * seen again reuses its widget.
     */
    private Map<String, BIBaseWidget> caches = new HashMap<>();

    /**
     * Row holder: a LinearLayout that wraps at most one widget, plus the widget it currently
     * shows.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;
        private BIBaseWidget widget;

        ViewHolder(LinearLayout v) {
            super(v);
            container = v;
        }

        /**
         * Cached widgets move between holders as rows recycle, and an Android view can have only
         * one parent, so the widget is first detached from any container that still holds it; null
         * just empties the row.
         */
        public void setWidget(BIBaseWidget widget) {
            this.widget = widget;
            container.removeAllViews();
            if (widget == null) {
                return;
            }
            if (widget.getParent() != null) {
                ((ViewGroup) widget.getParent()).removeView(widget);
            }
            container.addView(widget);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 创建一个新的View
        LinearLayout v = new LinearLayout(context);
        // Full width with wrapped height, so the row takes the fixed height getWidget sets on the
        // widget.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        v.setLayoutParams(layoutParams);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        BIBaseWidget widget = holder.widget;

        // The widget is swapped only when the holder is empty or shows a different name than the
        // item here; a rebind with the same name keeps the view in place.
        if (widget == null || !IFComparatorUtils.equals(holder.widget.getWidgetName(), getItem(position).optString("widgetName"))) {
            widget = getWidget(getWidgetName4Index(position));

            // Every row but the last gets 5dp of bottom padding.
            if (position != getItemCount() - 1) {
                holder.itemView.setPadding(0, 0, 0, paddingBottom);
            } else {
                holder.itemView.setPadding(0, 0, 0, 0);
            }

            holder.setWidget(widget);
        }

        // Lazy widgets are triggered on every bind, including when the holder already showed them.
        if (widget != null && widget.isLazy()) {
            widget.trigger();
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * items is cleared first, so options without a "widgets" object leave the list empty.
     */
    public void setData(JSONObject options) {
        items.clear();
        JSONObject widgetsObject = options.optJSONObject("widgets");
        if (widgetsObject != null) {
            // showCount counts the usable entries, and slots 0 to showCount-1 are filled one at a
            // time.
            int showCount = calculateShowCount(widgetsObject);

            // For each slot the keys are scanned anew and the first usable entry whose
            // indexOfLayout equals the slot is taken, then the labelled continue moves on.
            // Example: B at index 0 and A at index 1 give showCount 2 and items [B, A]; indexes 0
            // and 2 also give showCount 2, but slot 2 is never scanned, so one row results. Of two
            // entries with the same index, only the first in key order is kept.
            looping:
            for (int index = 0; index < showCount; index++) {
                Iterator keys = widgetsObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next().toString();
                    JSONObject widgetJSON = widgetsObject.optJSONObject(key);

                    if (widgetJSON == null || widgetJSON.length() == 0) {
                        continue;
                    }

                    if (!IFWidgetFactory.isBiWidget(widgetJSON)) {
                        continue;
                    }

                    try {
                        // An entry without an integer indexOfLayout throws here; the exception is
                        // logged and the scan goes on with the next key.
                        int indexOfLayout = widgetJSON.getInt("indexOfLayout");
                        if (indexOfLayout != index) {
                            continue;
                        }
                        // Both values are written into the entry itself: the title under
                        // widget_title, and showCount for getWidget's height choice.
                        widgetJSON.put("widget_title", widgetJSON.optString("title"));
                        widgetJSON.put("showCount", showCount);
                        items.add(widgetJSON);
                        continue looping;
                    } catch (Exception e) {
                        IFLogger.error(e.getLocalizedMessage());
                    }
                }
            }
        }
    }

    /**
     * Builds each item's widget that is not yet cached, so linkage can reach rows not scrolled
     * into view. It skips when caches already holds at least as many widgets as there are items.
     */
    public void preload4Relate() {
        if (caches.size() < getItemCount()) {
            for (int j = 0; j < getItemCount(); j++) {
                getWidget(getWidgetName4Index(j));
            }
        }
    }

    /**
     * Widgets built after this call do not receive the parameters.
     */
    public void filterPara(JSONObject jsonObject) {
        if (caches == null || caches.isEmpty()) {
            return;
        }

        for (String key : caches.keySet()) {
            BIBaseWidget widget = caches.get(key);
            if (widget != null) {
                widget.doFilterParameter(jsonObject);
            }
        }

    }

    /**
     * The first cached widget whose model ID matches takes the new model and refreshes; no match
     * changes nothing.
     */
    public void filterDimensions(IFBIBaseWidgetModel baseWidgetModel) {
        if (caches == null || caches.isEmpty()) {
            return;
        }
        BIBaseWidget widget;
        for (Iterator<BIBaseWidget> widgetIterator = caches.values().iterator(); widgetIterator.hasNext(); ) {
            widget = widgetIterator.next();
            String targetWidgetID = baseWidgetModel.getWidgetID();
            if (widget.getWidgetModel().getWidgetID().equals(targetWidgetID)) {
                widget.setWidgetModel(baseWidgetModel);
                widget.refreshData();
                return;
            }

        }
    }

    /**
     * getWidget builds any widget not yet cached, so this creates every item's widget before the
     * chart ones lose their WebView.
     */
    public void clearWebViews() {
        for (int i = 0; i < getItemCount(); i++) {

            BIBaseWidget widget = getWidget(getWidgetName4Index(i));
            if (widget instanceof IFChart4BI) {
                IFChart4BI chartWidget = (IFChart4BI) widget;
                chartWidget.destroyWebView();
            }
        }
    }

    /**
     * Uses the same tests as setData, so the count equals the number of entries setData can place.
     */
    private int calculateShowCount(JSONObject widgetsObject) {
        int showCount = 0;
        if (widgetsObject != null) {
            Iterator iterator = widgetsObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                JSONObject widgetJSON = widgetsObject.optJSONObject(key);
                if (widgetJSON != null && widgetJSON.length() != 0 && IFWidgetFactory.isBiWidget(widgetJSON)) {
                    showCount++;
                }
            }
        }
        return showCount;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside items.
     */
    private JSONObject getItem(int i) {
        return items.get(i);
    }

    private String getWidgetName4Index(int i) {
        JSONObject item = getItem(i);
        // optString gives an empty name when the entry lacks widgetName.
        return null != item ? item.optString("widgetName") : "";
    }

    private void initRelateInterface() {
        biRelateInterface = new IFBIRelateInterface() {
            @Override
            public void doRelate(final String widgetName, final String currentSeries, final String currentCategory, final JSONArray targetIds) {
                if (!caches.containsKey(widgetName)) {
                    return;
                }
                final BIBaseWidget widget = caches.get(widgetName);
                if (widget == null) {
                    return;
                }
                // An empty targetIds array gives an empty ID.
                final String targetId = targetIds.optString(0);
                final IFBIBaseWidgetModel baseWidgetModel = widget.getWidgetModel();
                Map<String, IFBIDimensionModel> allDimension = baseWidgetModel.getAllDimensionMap();
                final IFBIDimensionModel linkedDimensionModel = allDimension.get(targetId);
                try {
                    resetLinkageIcon();
                    // The empty third argument is the target name, known only after the dialog
                    // below is answered.
                    JSONObject transFilterStrJSON = widget.getRelateOptions(currentSeries, currentCategory, "", targetId);
                    relateFilter = transFilterStrJSON.optJSONObject("filter");

                    IFBIDimensionModel.Src.Expression expression = linkedDimensionModel.getSrc().getExpression();
                    if ((null != expression)) {

                        // A dimension with an expression can relate through several IDs; one
                        // candidate is used directly, more open a dialog.
                        List<String> idList = IFBIRelateUtils.getMultipleRelateList(targetId, baseWidgetModel);

                        if (idList.size() == 1) {
                            relateOtherWidgets(widgetName, relateFilter, idList.get(0));
                        } else {
                            // The dialog answers later: the filter is rebuilt with the chosen
                            // name, relateFilter is overwritten, and the linkage spreads from
                            // there.
                            IFBIRelateSelectorHelper.getInstance(context).showRelateDialog(context, baseWidgetModel, targetId, new IFBIRelateListListener() {
                                @Override
                                public void getTargetNameOfClickedItem(String targetName) {
                                    JSONObject transFilterStrJSON = widget.getRelateOptions(currentSeries, currentCategory, targetName, targetId);
                                    relateFilter = transFilterStrJSON.optJSONObject("filter");
                                    relateOtherWidgets(widgetName, relateFilter, targetName);
                                }
                            });
                        }
                    } else {
                        relateOtherWidgets(widgetName, relateFilter, targetId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    IFLogger.error(e.getMessage());
                }
            }

            @Override
            public void doTableRelate(JSONObject filterJSON, String widgetName, String linkedDimensionID) {
                resetLinkageIcon();
                relateOtherWidgets(widgetName, filterJSON, linkedDimensionID);
            }

        };
    }


    /**
     * 返回widgetname对应的widget，没有则创建
     *
     * @param widgetName widget名字
     * @return 返回widget
     */
    @Nullable
    private BIBaseWidget getWidget(String widgetName) {
        if (caches.containsKey(widgetName)) {
            return caches.get(widgetName);
        }

        BIBaseWidget widget;

        // The lookup in items ignores case; an unknown name returns null and caches nothing.
        JSONObject widgetJSON = getItem(widgetName);

        if (widgetJSON == null) {
            return null;
        }

        int tdWidth = calculateWidth();
        int widgetHeight;

        // Extended widgets take a height by type; others use showCount, so a lone widget fills the
        // panel.
        if (IFWidgetFactory.isBIExtendWidget(widgetJSON)) {
            widgetHeight = getExtendedHeight(widgetJSON);
        } else {
            widgetHeight = getWidgetHeight(widgetJSON.optInt("showCount"));
        }

        widget = IFWidgetFactory.createWidget4BI(context, widgetJSON, sessionID, entryInfoID, tdWidth, widgetHeight, true);
        // A widget the factory cannot build is not cached, so the next call tries again.
        if (widget == null) {
            return null;
        }

        // The widget is registered and loaded with its default parameters before it is cached and
        // given the relate listener.
        initWidget(widget, widgetJSON);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, widgetHeight);
        widget.setLayoutParams(lp);

        caches.put(widgetName, widget);
        widget.setRelateInterface(biRelateInterface);

        return widget;
    }

    @Nullable
    private JSONObject getItem(String widgetName) {
        for (int i = 0; i < getItemCount(); i++) {
            JSONObject item = getItem(i);
            if (item != null && IFComparatorUtils.equalsNoCap(widgetName, item.optString("widgetName"))) {
                return item;
            }
        }

        return null;
    }


    /**
     * Pushes the filter to every cached widget that widgetName links to directly, then recurses
     * from each target so chains of linkages spread. Only widgets already in caches are reached.
     * At each hop the original filterJSON is merged with the source's transfer filter for
     * linkedDimensionID, and "key" records the source name. A widget already on the chain, the
     * first source included, is skipped, so linkages that loop back end there.
     */
    private void relateOtherWidgets(String widgetName, JSONObject filterJSON, String linkedDimensionID) {
        Set<String> visited = new HashSet<>();
        visited.add(widgetName);
        relateOtherWidgets(widgetName, filterJSON, linkedDimensionID, visited);
    }

    /**
     * visited holds only the current chain: k is added before recursing and removed after, so a
     * widget reachable by two routes is updated once per route. Example: with links A→B, A→C and
     * B→C and A as the source, C gets one doRelate via B and one from A. Depth stays within the
     * number of cached widgets.
     */
    private void relateOtherWidgets(String widgetName, JSONObject filterJSON, String linkedDimensionID, Set<String> visited) {
        if (caches == null || caches.isEmpty()) {
            return;
        }
        BIBaseWidget relatedWidget = caches.get(widgetName);
        for (String k : caches.keySet()) {
            if (!visited.contains(k) && isDirectRelate(k, widgetName)) {
                BIBaseWidget toWidget = caches.get(k);
                if (toWidget != null) {
                    try {
                        toWidget.showLinkageIcon();
                        JSONObject transFilterStrJSON = IFBIUtils.mergeFilterArray(filterJSON, relatedWidget.getTransferFilter(linkedDimensionID));
                        transFilterStrJSON.put("key", widgetName);
                        // The target's model records the source model's JSON as its linked widget.
                        toWidget.getWidgetModel().setLinkedWidget(relatedWidget.getWidgetModel().toJSON());
                        toWidget.doRelate(transFilterStrJSON);
                        visited.add(k);
                        relateOtherWidgets(k, filterJSON, linkedDimensionID, visited);
                        visited.remove(k);
                    } catch (JSONException e) {
                        IFLogger.error(e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * True when any entry of the source widget's "linkages" array has "to" exactly equal to
     * toWidgetName. It is false when the source cannot be found or built, or has no linkages.
     * getWidget may build the source here.
     */
    private boolean isDirectRelate(String toWidgetName, String fromWidgetName) {
        BIBaseWidget fromWidget = getWidget(fromWidgetName);
        if (fromWidget != null) {
            JSONArray linkages = fromWidget.getWidgetOptions().optJSONArray("linkages");
            if (linkages != null) {
                for (int j = 0; j < linkages.length(); j++) {
                    String temStr = linkages.optJSONObject(j).optString("to");
                    if (temStr.equals(toWidgetName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * 初始化widget
     *
     * @param widget widget
     * @param value  widget配置
     */
    private void initWidget(BIBaseWidget widget, JSONObject value) {
        IFLinkManager.addDependence(value, sessionID);
        IFLinkManager.addWidget(widget, sessionID);

        widget.loadWithDefaultParaInWidget();

    }

    public int getShowHeight() {
        return showHeight;
    }

    /**
     * Type 57 gets 92.4dp and every other extended type 350dp, both converted to pixels for this
     * screen.
     */
    private int getExtendedHeight(JSONObject widgetJSON) {
        int type = widgetJSON.optInt("type");

        String typeStr = type + "";

        if (IFComparatorUtils.equals("57", typeStr)) {
            return IFHelper.dip2px(context, 92.4f);
        } else {
            return IFHelper.dip2px(context, 350f);
        }
    }

    private int calculateWidth() {
        // Two 2dp and two 4dp margins, each converted separately. Example: where 2dp is 4px and
        // 4dp is 8px, padding is 24px, and a 1080px screen yields 1056px.
        int padding = IFHelper.dip2px(context, 2f) * 2 + IFHelper.dip2px(context, 4f) * 2;
        int screenWidth = IFDeviceUtils.getScreenWidth(context) - padding;
        return screenWidth;
    }

    private int getWidgetHeight(int showCount) {
        // A form with one widget gets the panel height less 10dp; with several, each takes the
        // device's active show height.
        return showCount == 1 ? getShowHeight() - IFHelper.dip2px(context, 10f) : IFDeviceUtils.getActiveShowHeight(context);
    }


    /**
     * Clears the marker on every cached widget so only targets of the newest linkage show it.
     */
    private void resetLinkageIcon() {
        for (String key : caches.keySet()) {
            BIBaseWidget widget = caches.get(key);
            widget.hideLinkageIcon();
        }
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        // Android's observable list throws on a null observer, so null is ignored instead.
        if (observer != null) {
            super.unregisterAdapterDataObserver(observer);
        }
    }
}
