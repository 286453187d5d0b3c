package com.fr.android.chart.plot.datapoint;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fr.android.chart.plot.IFShapeGlyph;
import com.fr.android.chart.shape.IFChartFoldLine;

/**
 * A stock point: volume, open, high, low and close, in that order (NaN where the data has none).
 * Its value is the close. It draws its volume bar, then its high-low line, then its open-close bar.
 */
public class IFDataPoint4Stock extends IFDataPoint {
    private final double[] stockValues;
    private IFChartFoldLine highLowLine;
    private IFShapeGlyph volumeGlyph;

    public IFDataPoint4Stock(int seriesIndex, int categoryIndex, double[] stockValues, boolean valueIsNull) {
        super(seriesIndex, categoryIndex, stockValues[4], valueIsNull);
        this.stockValues = stockValues;
    }

    public double[] getStockValues() {
        return stockValues;
    }

    public void setHighLowLine(IFChartFoldLine highLowLine) {
        this.highLowLine = highLowLine;
    }

    public void setVolumeGlyph(IFShapeGlyph volumeGlyph) {
        this.volumeGlyph = volumeGlyph;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        if (volumeGlyph != null) {
            volumeGlyph.draw(canvas, paint);
        }
        if (highLowLine != null) {
            highLowLine.draw(canvas, paint);
        }
        super.draw(canvas, paint);
    }
}
