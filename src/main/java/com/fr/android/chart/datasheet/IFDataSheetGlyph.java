/*
 * Draws a value table beneath a rectangle plot, with rows taken from that plot's series. The
 * plot's doLayout supplies beginX and unitLength, and the caller sets the cross and arrow values
 * and the bounds before draw runs. getPreferredHeight gives the height the table needs. draw
 * changes the caller's paint while it works, then puts back the colour, style and alignment it
 * saved.
 */
package com.fr.android.chart.datasheet;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.fr.android.base.IFShape;
import com.fr.android.chart.IFChartTextAttr;
import com.fr.android.chart.IFGeneralGlyph;
import com.fr.android.chart.axis.IFAxisGlyph;
import com.fr.android.chart.plot.IFRectanglePlotGlyph;
import com.fr.android.chart.plot.IFDataSeries;
import com.fr.android.chart.plot.datapoint.IFDataPoint;
import com.fr.android.chart.shape.IFChartRect;

import org.json.JSONObject;

/**
 * The table under a plot: one row per series, the series name left of beginX, then one cell of
 * unitLength per category from the cross value up to the arrow value, holding the point's value.
 */
public class IFDataSheetGlyph extends IFGeneralGlyph {
    /**
     * Space above and below the text in each row, and the gap between a series name and beginX.
     */
    private static final float PADDING = 4;

    private final IFRectanglePlotGlyph plot;
    private final IFChartTextAttr textAttr;
    private IFChartRect bounds = new IFChartRect();
    private double beginX;
    private double unitLength;
    private double crossValue;
    private double arrowValue;

    public IFDataSheetGlyph(JSONObject jo, IFRectanglePlotGlyph plot) {
        super(jo);
        this.plot = plot;
        // With null options the text attribute is built from null, so the sheet still gets a text
        // style.
        this.textAttr = new IFChartTextAttr(jo == null ? null : jo.optJSONObject("textAttr"));
    }

    public void setBounds(IFChartRect bounds) {
        this.bounds = bounds;
    }

    @Override
    public IFShape getShape() {
        return bounds;
    }

    public double getRowHeight() {
        // A fresh Paint is used so the caller's paint is not changed just to measure the text.
        Paint paint = new Paint();
        textAttr.applyTo(paint);
        // Example: 12 px text gives a row of 12 + 2 * 4 = 20 px.
        return paint.getTextSize() + 2 * PADDING;
    }

    public double getPreferredHeight() {
        // Zero without a plot, so the sheet then takes no height.
        return getRowHeight() * (plot == null ? 0 : plot.getSeriesCount());
    }

    public void setBeginX(double beginX) {
        this.beginX = beginX;
    }

    public double getBeginX() {
        return beginX;
    }

    public void setUnitLength(double unitLength) {
        this.unitLength = unitLength;
    }

    public void setCrossValue(double crossValue) {
        this.crossValue = crossValue;
    }

    public void setArrowValue(double arrowValue) {
        this.arrowValue = arrowValue;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);
        if (plot == null) {
            return;
        }
        int color = paint.getColor();
        Paint.Style style = paint.getStyle();
        Paint.Align align = paint.getTextAlign();
        double rowHeight = getRowHeight();
        // Both values are truncated to category indices. For example, 0.0 and 5.0 give columns 0
        // to 4.
        int first = (int) crossValue;
        int last = (int) arrowValue;
        for (int row = 0; row < plot.getSeriesCount(); row++) {
            IFDataSeries series = plot.getSeries(row);
            float top = (float) (bounds.getY() + row * rowHeight);
            float bottom = (float) (top + rowHeight);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            paint.setColor(Color.LTGRAY);
            // Each row is outlined in light grey from the sheet's left edge to the end of the last
            // column. For example, beginX 100, unitLength 40 and 5 columns give a right edge at
            // 300.
            canvas.drawRect((float) bounds.getX(), top, (float) (beginX + (last - first) * unitLength), bottom, paint);
            textAttr.applyTo(paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            // The baseline is placed so the text's descent ends PADDING above the row's bottom.
            float baseline = bottom - PADDING - paint.descent();
            // With right alignment, the name ends PADDING to the left of the first column.
            canvas.drawText(series.getName(), (float) beginX - PADDING, baseline, paint);
            paint.setTextAlign(Paint.Align.CENTER);
            // Starts at index 0 even when the cross value is negative. Stops at the arrow value or
            // at the series' last point, whichever comes first.
            for (int i = Math.max(first, 0); i < last && i < series.getDataPointCount(); i++) {
                IFDataPoint point = series.getDataPoint(i);
                if (!point.isValueIsNull()) {
                    // The centre of the point's column. For example, first 0, i 2 and unitLength
                    // 40 give beginX + 100.
                    float x = (float) (beginX + (i - first + 0.5) * unitLength);
                    canvas.drawText(IFAxisGlyph.format(point.getValue()), x, baseline, paint);
                }
            }
        }
        paint.setTextAlign(align);
        paint.setStyle(style);
        paint.setColor(color);
    }
}
