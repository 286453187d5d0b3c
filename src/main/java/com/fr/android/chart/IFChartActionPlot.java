package com.fr.android.chart;

/**
 * Which part of a plot a shape is, for the shapes that are not the data bars themselves.
 */
public enum IFChartActionPlot {
    HIGHLOWLINE,
    TRENDLINE
}
