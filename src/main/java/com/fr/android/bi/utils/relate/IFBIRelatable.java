package com.fr.android.bi.utils.relate;

import com.fr.android.bi.utils.IFBIRelateInterface;

import org.json.JSONObject;

/**
 * Implemented by widgets that take part in linkage: they apply incoming linkage values and may
 * emit filter values when their own chart is clicked.
 */
public interface IFBIRelatable {
    /**
     * 设置关联点击接口
     *
     * @param iFBIRelate 关联点击接口
     */
    void setRelateInterface(IFBIRelateInterface iFBIRelate);

    /**
     * 执行关联
     *
     * @param linkageValues 联动值
     */
    void doRelate(JSONObject linkageValues);

    /**
     * 是否点击图表本身产出筛选条件
     *
     * @return 是否点击图表本身产出筛选条件
     */
    boolean isTransferFilter();

    /**
     * @return 图表点击需要关联传递值
     */
    JSONObject getRelateOptions(String centerIndex, String categoryName, String seriesName, String sValue);

    /**
     * 若图表可以点击产出筛选条件，且是明细告警形式，需要返回将要传入明细表的值
     */
    JSONObject getTransferFilter(String cid);
}
