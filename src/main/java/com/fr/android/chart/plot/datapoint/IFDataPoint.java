package com.fr.android.chart.plot.datapoint;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fr.android.chart.plot.IFShapeGlyph;

/**
 * One value of a series at one category, and the glyph the plot built to draw it.
 */
public class IFDataPoint {
    private final int seriesIndex;
    private final int categoryIndex;
    private final double value;
    private final boolean valueIsNull;
    private IFShapeGlyph drawImpl;

    public IFDataPoint(int seriesIndex, int categoryIndex, double value, boolean valueIsNull) {
        this.seriesIndex = seriesIndex;
        this.categoryIndex = categoryIndex;
        this.value = value;
        this.valueIsNull = valueIsNull;
    }

    public int getSeriesIndex() {
        return seriesIndex;
    }

    public double getValue() {
        return value;
    }

    /**
     * True for a point the data leaves empty; the plots draw nothing for it.
     */
    public boolean isValueIsNull() {
        return valueIsNull;
    }

    public void setDrawImpl(IFShapeGlyph drawImpl) {
        this.drawImpl = drawImpl;
    }

    public IFShapeGlyph getDrawImpl() {
        return drawImpl;
    }

    public void draw(Canvas canvas, Paint paint) {
        if (drawImpl != null && drawImpl.getShape() != null) {
            drawImpl.draw(canvas, paint);
        }
    }
}
