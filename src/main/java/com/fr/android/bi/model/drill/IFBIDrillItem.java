package com.fr.android.bi.model.drill;

import android.support.v4.util.Pair;

import com.fr.android.bi.model.dimension.IFBIDimensionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * One drill step: the dimension drilled to (dest) and the dimensions drilled from with the values
 * clicked on them (the first one is the dimension dest replaces).
 */
public class IFBIDrillItem {

    private final IFBIDimensionModel dest;
    private final List<Pair<IFBIDimensionModel, String>> srcList;

    private IFBIDrillItem(IFBIDimensionModel dest, List<Pair<IFBIDimensionModel, String>> srcList) {
        this.dest = dest;
        this.srcList = srcList == null ? new ArrayList<Pair<IFBIDimensionModel, String>>() : srcList;
    }

    public static IFBIDrillItem create(IFBIDimensionModel dest, List<Pair<IFBIDimensionModel, String>> srcList) {
        return new IFBIDrillItem(dest, srcList);
    }

    public IFBIDimensionModel getDest() {
        return dest;
    }

    /**
     * The dimension dest replaced, null when none was recorded.
     */
    public IFBIDimensionModel getSrc() {
        return srcList.isEmpty() ? null : srcList.get(0).first;
    }

    public List<Pair<IFBIDimensionModel, String>> getSrcList() {
        return srcList;
    }
}
