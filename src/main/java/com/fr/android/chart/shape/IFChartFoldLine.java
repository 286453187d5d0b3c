/*
 * Pairs a path with a line style of its own. Callers set the colour and style through
 * getLineStyleInfo before draw, and draw hands the path and the caller's paint to that style's
 * stroke.
 */
package com.fr.android.chart.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fr.android.chart.IFLineStyleInfo;

/**
 * A line along a path, stroked with its line style and colour.
 */
public class IFChartFoldLine {
    private final IFChartGeneralPath generalPath;
    /**
     * Each line gets its own style object.
     */
    private final IFLineStyleInfo lineStyleInfo = new IFLineStyleInfo();

    public IFChartFoldLine(IFChartGeneralPath generalPath) {
        this.generalPath = generalPath;
    }

    public IFChartGeneralPath getGeneralPath() {
        return generalPath;
    }

    public IFLineStyleInfo getLineStyleInfo() {
        return lineStyleInfo;
    }

    public void draw(Canvas canvas, Paint paint) {
        lineStyleInfo.stroke(canvas, paint, generalPath);
    }
}
