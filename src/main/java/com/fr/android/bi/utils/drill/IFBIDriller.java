package com.fr.android.bi.utils.drill;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fr.android.bi.model.dimension.IFBIDimensionModel;

import java.util.List;

/**
 * Drill operations for one widget. TYPE_CATE marks a dimension from the first group, TYPE_SERIES
 * one from the second.
 */
public interface IFBIDriller {

    //分类下钻
    int TYPE_CATE = 1;
    //系列下钻
    int TYPE_SERIES = 2;

    /**
     * 上钻
     *
     * @param current 当前维度全称（当前分组）
     */
    void doDrillUp(IFBIDimensionModel current);

    /**
     * 下钻
     *
     * @param current 当前维度全称
     * @param dest    下钻维度全称
     */
    void doDrillDown(IFBIDimensionModel current, @NonNull IFBIDimensionModel dest, @NonNull String... value);

    /**
     * 获取上钻维度
     *
     * @param current 当前维度全称
     * @return 上钻维度全称 没有返回null
     */
    @Nullable
    IFBIDimensionModel getDrillUpDimension(IFBIDimensionModel current);

    /**
     * 获取下钻维度
     *
     * @param current 当前维度全称
     * @return 下钻维度的List集合，可能是空List，无法下钻
     */
    @NonNull
    List<IFBIDimensionModel> getDrillDownDimensions(IFBIDimensionModel current);

    /**
     * In IFBICommonDriller this takes back every drill step: the widget shows its first dimensions.
     */
    void reset();
}
