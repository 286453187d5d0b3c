/*
 * Flattens the model's five dimension groups into one row list: for each non-empty group a title
 * row, then one row per dimension, with groups from index 2 on marked as targets. Selecting rows
 * toggles the used flag on the dimension models themselves. Moves reorder the group and the row
 * list together, so the list keeps mirroring the groups. Sort settings are written to the model's
 * dimensions, and getTargets lists what a dimension can be sorted by.
 */
package com.fr.android.bi.contents.setting;

import com.fr.android.bi.R;
import com.fr.android.bi.contents.setting.helper.IFBISettingItem;
import com.fr.android.bi.model.IFBIBaseWidgetModel;
import com.fr.android.bi.model.dimension.IFBIDimensionGroup;
import com.fr.android.bi.model.dimension.IFBIDimensionModel;
import com.fr.android.bi.model.setting.IFBISettingItemModel;
import com.fr.android.bi.model.setting.IFBISettingTitleModel;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFResourceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the target and dimension settings of one widget: a title, then the dimensions of
 * each dimension region, and a title and the targets. Selecting a row switches its dimension on
 * or off; rows move only within their own region; the order and states are written to the
 * widget model.
 */
public class IFBISettingStrategy {

    /**
     * May be null; then no groups are added, the list stays empty and setSort does nothing.
     */
    private final IFBIBaseWidgetModel model;
    /**
     * Index order matters: 0 and 1 are the dimension regions, 2 to 4 the target regions; rows
     * carry this index as their group.
     */
    private final List<IFBIDimensionGroup> groups = new ArrayList<IFBIDimensionGroup>();
    /**
     * Positions given by the adapter index into this list, so it must change exactly as the shown
     * rows change.
     */
    private final List<IFBISettingItem> items = new ArrayList<IFBISettingItem>();

    public IFBISettingStrategy(IFBIBaseWidgetModel model) {
        this.model = model;
        if (model != null) {
            groups.add(model.getDimension1());
            groups.add(model.getDimension2());
            groups.add(model.getTarget1());
            groups.add(model.getTarget2());
            groups.add(model.getTarget3());
        }
        build();
    }

    /**
     * Relies on the order the constructor adds the groups in: the three target groups sit at index
     * 2 and up.
     */
    private boolean isTargetGroup(int group) {
        return group >= 2;
    }

    /**
     * Empty groups get no title: dimensions [A, B], none in the second region and one target T
     * give title(0), A, B, title(2), T, so positions do not map to fixed groups.
     */
    private void build() {
        items.clear();
        for (int g = 0; g < groups.size(); g++) {
            List<IFBIDimensionModel> dimensions = groups.get(g).values();
            if (dimensions.isEmpty()) {
                continue;
            }
            boolean target = isTargetGroup(g);
            IFBISettingTitleModel title = new IFBISettingTitleModel(g);
            title.setTarget(target);
            title.setTitleText(IFResourceUtil.getStringById(target ? R.string.fr_bi_target : R.string.fr_bi_dimension));
            items.add(title);
            for (IFBIDimensionModel dimension : dimensions) {
                items.add(new IFBISettingItemModel(dimension, g, target));
            }
        }
    }

    /**
     * Unlike the select methods, an out-of-range position is not filtered here and makes the list
     * throw.
     */
    public IFBISettingItem getItem(int position) {
        return items.get(position);
    }

    public int getSize() {
        return items.size();
    }

    /**
     * Switches the row's dimension on or off.
     */
    public void onSelectItem(int position) {
        // An out-of-range position becomes null, which fails the instanceof test, so nothing
        // changes; titles are ignored as well.
        IFBISettingItem item = position < 0 || position >= items.size() ? null : items.get(position);
        if (item instanceof IFBISettingItemModel) {
            IFBIDimensionModel dimension = ((IFBISettingItemModel) item).getDimension();
            dimension.setUsed(!dimension.isUsed());
        }
    }

    /**
     * A title switches all rows of its section on, or off when they all are on already.
     */
    public void onSelectTitle(int position) {
        IFBISettingItem item = position < 0 || position >= items.size() ? null : items.get(position);
        if (!(item instanceof IFBISettingTitleModel)) {
            return;
        }
        // The title's group index picks the section whose dimensions are toggled.
        List<IFBIDimensionModel> dimensions = groups.get(((IFBISettingTitleModel) item).getGroup()).values();
        // With two rows on and one off, allUsed ends false and all three are switched on; with all
        // three on they are all switched off. A section with no dimensions has nothing to set.
        boolean allUsed = true;
        for (IFBIDimensionModel dimension : dimensions) {
            allUsed &= dimension.isUsed();
        }
        for (IFBIDimensionModel dimension : dimensions) {
            dimension.setUsed(!allUsed);
        }
    }

    public boolean canMove(int source, int target) {
        if (source < 0 || target < 0 || source >= items.size() || target >= items.size()) {
            return false;
        }
        IFBISettingItem from = items.get(source);
        IFBISettingItem to = items.get(target);
        // Both rows must be dimension rows of the same group, so titles never move and nothing
        // crosses from one region to another.
        return from instanceof IFBISettingItemModel && to instanceof IFBISettingItemModel
                && ((IFBISettingItemModel) from).getGroup() == ((IFBISettingItemModel) to).getGroup();
    }

    public void onItemMove(int fromPosition, int toPosition) {
        if (!canMove(fromPosition, toPosition)) {
            return;
        }
        IFBISettingItemModel from = (IFBISettingItemModel) items.get(fromPosition);
        IFBISettingItemModel to = (IFBISettingItemModel) items.get(toPosition);
        IFBIDimensionGroup group = groups.get(from.getGroup());
        // The index is read before the removal so the dragged dimension lands where the target was
        // in either direction: moving A onto C in [A, B, C] gives index 2 and then [B, C, A], the
        // same order the row list gets below.
        int index = group.values().indexOf(to.getDimension());
        group.remove(from.getDimension());
        group.add(index, from.getDimension());
        items.remove(fromPosition);
        items.add(toPosition, from);
    }

    /**
     * What a dimension can be sorted by: the dimension itself (its own values), then the
     * widget's targets, each {"key": id, "name"}.
     */
    public JSONArray getTargets(IFBISettingItemModel item) {
        JSONArray targets = new JSONArray();
        try {
            // The dimension itself comes first, so it can be sorted by its own values.
            targets.put(new JSONObject().put("key", item.getID()).put("name", item.getName()));
        } catch (JSONException e) {
            IFLogger.error(e.getMessage());
        }
        // Starting at 2 skips the dimension regions and lists only the targets.
        for (int g = 2; g < groups.size(); g++) {
            for (IFBIDimensionModel target : groups.get(g).values()) {
                try {
                    targets.put(new JSONObject().put("key", target.getID()).put("name", target.getName()));
                } catch (JSONException e) {
                    IFLogger.error(e.getMessage());
                }
            }
        }
        return targets;
    }

    public void setSort(String key, JSONObject sort) {
        // The key is looked up in the model's map of all dimensions; an unknown key changes
        // nothing.
        IFBIDimensionModel dimension = model == null ? null : model.getAllDimensionMap().get(key);
        if (dimension != null) {
            dimension.setSort(sort);
        }
    }
}
