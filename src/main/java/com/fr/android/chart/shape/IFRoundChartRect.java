/*
 * Keeps the rectangle of its parent class but builds its path with corners of radius 10 px. A 20
 * by 20 rectangle therefore comes out as a circle.
 */
package com.fr.android.chart.shape;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * A rectangle with rounded corners (radius in px).
 */
public class IFRoundChartRect extends IFChartRect {
    private float radius = 10;

    public IFRoundChartRect() {
    }

    @Override
    protected Path createPath() {
        Path path = new Path();
        RectF rect = new RectF((float) getX(), (float) getY(),
                (float) (getX() + getWidth()), (float) (getY() + getHeight()));
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        return path;
    }
}
