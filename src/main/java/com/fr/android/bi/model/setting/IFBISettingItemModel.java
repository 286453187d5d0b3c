package com.fr.android.bi.model.setting;

import com.fr.android.bi.contents.setting.helper.IFBISettingItem;
import com.fr.android.bi.model.dimension.IFBIDimensionModel;

import org.json.JSONObject;

/**
 * A dimension or target row of the settings list, over the widget's dimension model (which the
 * row changes).
 */
public class IFBISettingItemModel implements IFBISettingItem {

    private final IFBIDimensionModel dimension;
    private final int group;
    private final boolean target;

    public IFBISettingItemModel(IFBIDimensionModel dimension, int group, boolean target) {
        this.dimension = dimension;
        this.group = group;
        this.target = target;
    }

    public IFBIDimensionModel getDimension() {
        return dimension;
    }

    public int getGroup() {
        return group;
    }

    public String getID() {
        return dimension.getID();
    }

    public String getName() {
        return dimension.getName();
    }

    public boolean isUsed() {
        return dimension.isUsed();
    }

    /**
     * null when the dimension is not sorted.
     */
    public JSONObject getSort() {
        return dimension.getSort().toJSON();
    }

    @Override
    public boolean isDimension() {
        return true;
    }

    @Override
    public boolean isTarget() {
        return target;
    }
}
