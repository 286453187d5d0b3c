package com.fr.android.bi.model.dimension;

import java.util.ArrayList;
import java.util.List;

/**
 * The dimensions of one view region of a widget ("10000" categories, "20000" series, "30000"..
 * targets) in their order.
 */
public class IFBIDimensionGroup {

    private final String region;
    private final List<IFBIDimensionModel> dimensions = new ArrayList<IFBIDimensionModel>();

    public IFBIDimensionGroup(String region) {
        this.region = region;
    }

    public List<IFBIDimensionModel> values() {
        return dimensions;
    }

    public IFBIDimensionModel get(int index) {
        return dimensions.get(index);
    }

    public void add(IFBIDimensionModel model) {
        dimensions.add(model);
    }

    public void add(int index, IFBIDimensionModel model) {
        dimensions.add(Math.min(Math.max(index, 0), dimensions.size()), model);
    }

    public void remove(IFBIDimensionModel model) {
        dimensions.remove(model);
    }

    public boolean contains(IFBIDimensionModel model) {
        return dimensions.contains(model);
    }

    /**
     * Whether a dimension with the id is in the group.
     */
    public boolean contains(String id) {
        for (IFBIDimensionModel model : dimensions) {
            if (model.getID().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the dimension was first put in this region (wherever drilling moved it since).
     */
    public boolean isBelongTo(IFBIDimensionModel model) {
        return model != null && region.equals(model.getRegion());
    }

    /**
     * The dimensions in use, in order.
     */
    public List<IFBIDimensionModel> getAllUsed() {
        List<IFBIDimensionModel> used = new ArrayList<IFBIDimensionModel>();
        for (IFBIDimensionModel model : dimensions) {
            if (model.isUsed()) {
                used.add(model);
            }
        }
        return used;
    }

    /**
     * The first dimension in use, null when none is.
     */
    public IFBIDimensionModel getFirstUsed() {
        for (IFBIDimensionModel model : dimensions) {
            if (model.isUsed()) {
                return model;
            }
        }
        return null;
    }
}
