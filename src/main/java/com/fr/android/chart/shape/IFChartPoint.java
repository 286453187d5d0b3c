/*
 * Holds an x and a y coordinate that cannot change after construction.
 */
package com.fr.android.chart.shape;

public class IFChartPoint {
    private final double x;
    private final double y;

    public IFChartPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
