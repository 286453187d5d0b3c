/*
 * Holds six phone layout settings for a report widget, all fixed in the constructor: a max-height
 * limit flag with its percent, a relayout flag, a component state, a single-line flag and a show
 * count.
 */
package com.fr.android.report;

public class IFReportWidgetAttr {
    private boolean isMaxHeightLimit4Phone;
    private double maxHeightPercent4Phone;
    private boolean appRelayout;
    private int compState;
    private boolean singlLineWidget;
    private int showCount;

    public IFReportWidgetAttr(boolean isMaxHeightLimit4Phone, double maxHeightPercent4Phone, boolean appRelayout, int compState, boolean singlLineWidget, int showCount) {
        this.isMaxHeightLimit4Phone = isMaxHeightLimit4Phone;
        this.maxHeightPercent4Phone = maxHeightPercent4Phone;
        this.appRelayout = appRelayout;
        this.compState = compState;
        this.singlLineWidget = singlLineWidget;
        this.showCount = showCount;
    }
}
