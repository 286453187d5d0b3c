package com.fr.android.bi.model.drill;

import com.fr.android.bi.model.KeyCompat;
import com.fr.android.bi.model.dimension.IFBIDimensionModel;
import com.fr.android.bi.utils.IFBIDimensionUtils;
import com.fr.android.stable.IFLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The drill steps taken on a widget, oldest first. Each step filters the widget's data to the
 * values clicked when drilling.
 */
public class IFBIDrillHistory {

    private final List<IFBIDrillItem> items = new ArrayList<IFBIDrillItem>();

    /**
     * Records the step: the dimension drilled to is shown from now on in place of the one it
     * replaces (remove and the driller's drill up turn this back).
     */
    public void add(IFBIDrillItem item) {
        if (item != null) {
            items.add(item);
            item.getDest().setUsed(true);
            if (item.getSrc() != null) {
                item.getSrc().setUsed(false);
            }
        }
    }

    /**
     * Takes back the latest step that drilled to current; null when there is none.
     */
    public IFBIDrillItem remove(IFBIDimensionModel current) {
        IFBIDrillItem last = getLast(current);
        if (last != null) {
            items.remove(last);
        }
        return last;
    }

    /**
     * The latest step that drilled to model, null when model was not drilled to.
     */
    public IFBIDrillItem getLast(IFBIDimensionModel model) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getDest() == model) {
                return items.get(i);
            }
        }
        return null;
    }

    /**
     * The latest step, null without steps.
     */
    public IFBIDrillItem getLast() {
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }

    /**
     * Whether a step drilled to or from model.
     */
    public boolean isDrilled(IFBIDimensionModel model) {
        for (IFBIDrillItem item : items) {
            if (item.getDest() == model || item.getSrc() == model) {
                return true;
            }
        }
        return false;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void clear() {
        items.clear();
    }

    /**
     * All steps' filters joined with "and" (filter type 80); null without steps.
     */
    public JSONObject toFilter() {
        if (items.isEmpty()) {
            return null;
        }
        KeyCompat keyCompat = KeyCompat.get();
        JSONObject filter = new JSONObject();
        JSONArray values = new JSONArray();
        for (IFBIDrillItem item : items) {
            values.put(IFBIDimensionUtils.createFilter(item.getSrcList()));
        }
        try {
            filter.put(keyCompat.filterType, 80);
            filter.put(keyCompat.filterValue, values);
        } catch (JSONException e) {
            IFLogger.error(e.getMessage());
        }
        return filter;
    }
}
