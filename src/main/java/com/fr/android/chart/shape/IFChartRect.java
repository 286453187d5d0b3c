/*
 * Stores a rectangle as a double x, y, width and height. createPath turns it into an Android Path
 * for the shape base class. The coordinate constructors go through setRect.
 */
package com.fr.android.chart.shape;

import android.graphics.Path;
import android.graphics.Rect;

import com.fr.android.base.IFShape;

public class IFChartRect extends IFShape {
    private double x;
    private double y;
    private double width;
    private double height;

    public IFChartRect() {
    }

    public IFChartRect(double x, double y, double width, double height) {
        setRect(x, y, width, height);
    }

    public IFChartRect(Rect rect) {
        // Example: left 10, top 20, right 110 and bottom 70 give width 100 and height 50.
        this(rect.left, rect.top, rect.width(), rect.height());
    }

    public void setRect(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    @Override
    protected Path createPath() {
        Path path = new Path();
        // The values are narrowed to float, and the path runs clockwise from (x, y) to (x + width,
        // y + height).
        path.addRect((float) x, (float) y, (float) (x + width), (float) (y + height), Path.Direction.CW);
        return path;
    }
}
