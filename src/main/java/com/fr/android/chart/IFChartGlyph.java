package com.fr.android.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fr.android.base.IFShape;
import com.fr.android.chart.datasheet.IFDataSheetGlyph;
import com.fr.android.chart.plot.IFBubblePlotGlyph;
import com.fr.android.chart.plot.IFRectanglePlotGlyph;
import com.fr.android.chart.plot.IFStockPlotGlyph;
import com.fr.android.chart.shape.IFChartRect;

import org.json.JSONObject;

/**
 * A whole chart: its background, its plot ("plot" options, "type":"stock" or "bubble"), an optional data sheet
 * under the plot ("dataSheet" options) and a legend glyph when one is set.
 */
public class IFChartGlyph extends IFGeneralGlyph {
    private static final float PADDING = 8;

    private final IFChartRect bounds = new IFChartRect();
    private IFRectanglePlotGlyph plotGlyph;
    private IFDataSheetGlyph dataSheetGlyph;
    private IFGeneralGlyph legendGlyph;

    public IFChartGlyph(JSONObject jo) {
        super(jo);
        JSONObject plot = jo == null ? null : jo.optJSONObject("plot");
        if (plot != null && "stock".equals(plot.optString("type"))) {
            plotGlyph = new IFStockPlotGlyph(plot, this);
        } else if (plot != null && "bubble".equals(plot.optString("type"))) {
            plotGlyph = new IFBubblePlotGlyph(plot);
        }
        if (plotGlyph != null && jo.optJSONObject("dataSheet") != null) {
            dataSheetGlyph = new IFDataSheetGlyph(jo.optJSONObject("dataSheet"), plotGlyph);
        }
    }

    public IFRectanglePlotGlyph getPlotGlyph() {
        return plotGlyph;
    }

    public void setLegendGlyph(IFGeneralGlyph legendGlyph) {
        this.legendGlyph = legendGlyph;
    }

    @Override
    public IFShape getShape() {
        return bounds;
    }

    /**
     * Lays the chart out in a width x height area: the plot fills it less a padding and the data
     * sheet's height at the bottom.
     */
    public void layout(double width, double height) {
        bounds.setRect(0, 0, width, height);
        if (plotGlyph == null) {
            return;
        }
        double sheetHeight = dataSheetGlyph == null ? 0 : dataSheetGlyph.getPreferredHeight();
        plotGlyph.setBounds(new IFChartRect(PADDING, PADDING, width - 2 * PADDING, height - 2 * PADDING - sheetHeight));
        plotGlyph.layoutAxisGlyph();
        plotGlyph.refreshAxisGlyph();
        if (dataSheetGlyph != null) {
            dataSheetGlyph.setBounds(new IFChartRect(PADDING, height - PADDING - sheetHeight, width - 2 * PADDING, sheetHeight));
            plotGlyph.doLayout(dataSheetGlyph);
        }
        // A new layout builds the shapes anew.
        plotGlyph.getAnimationsShapes().clear();
        plotGlyph.layoutDataSeriesGlyph();
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);
        if (plotGlyph != null) {
            plotGlyph.draw(canvas, paint);
        }
        if (dataSheetGlyph != null) {
            dataSheetGlyph.draw(canvas, paint);
        }
        if (legendGlyph != null) {
            legendGlyph.draw(canvas, paint);
        }
    }
}
