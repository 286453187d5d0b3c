package com.fr.android.report;

/**
 * 单元格表格，仿ios滑动事件
 */
public interface IFSwipeListener {

    /**
     * 上一页
     */
    void gotoLastPage();

    /**
     * 下一页
     */
    void gotoNextPage();

    /**
     * 离开报表
     */
    void leave();
}
