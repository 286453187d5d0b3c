package com.fr.android.chart;

import android.view.MotionEvent;

/**
 * A chart (or chart-like widget) drawn in a web view, asked by the screen around it whether it
 * wants a touch for itself and how far its content can still scroll vertically (0 = not at all).
 */
public interface IFChartWebEvent {

    boolean isInterceptTouchEvent(MotionEvent ev);

    int getScrollInY();
}
