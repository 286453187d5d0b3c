package com.fr.android.chart.plot;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fr.android.chart.core.IFChartStyle;
import com.fr.android.chart.datasheet.IFDataSheetGlyph;
import com.fr.android.chart.plot.datapoint.IFDataPoint;
import com.fr.android.chart.shape.IFRoundChartRect;
import com.fr.android.report.R;
import com.fr.android.stable.IFResourceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 气泡图: each value of a series is a round shape (IFShapeGlyph) at the middle of its category and
 * at its value, in the series colour. A series' "alpha" (0 to 1) fades its shapes; "style":"shine"
 * paints them with the series style (IFChartStyle) instead. Empty points get no shape.
 */
public class IFBubblePlotGlyph extends IFRectanglePlotGlyph {
    /** The round rect's corner radius is 10 px, so a 20 px square is a circle. */
    private static final double DIAMETER = 20;

    private final JSONArray seriesOptions;

    public IFBubblePlotGlyph(JSONObject jo) {
        super(jo);
        seriesOptions = jo == null ? null : jo.optJSONArray("series");
    }

    @Override
    public void layoutAxisGlyph() {
        layoutDoubleAxisGlyph(getxAxisGlyph(), getyAxisGlyph(), null);
    }

    @Override
    public void refreshAxisGlyph() {
    }

    @Override
    public void doLayout(IFDataSheetGlyph dataSheetGlyph) {
        dataSheetGlyph.setBeginX(getxAxisGlyph().getBounds().getX() + getBounds().getX());
        dataSheetGlyph.setUnitLength(getxAxisGlyph().getUnitLen());
    }

    @Override
    public void layoutDataSeriesGlyph() {
        int[] colors = createColors4Series();
        for (int s = 0; s < getSeriesCount(); s++) {
            IFDataSeries series = getSeries(s);
            JSONObject options = seriesOptions == null ? null : seriesOptions.optJSONObject(s);
            double alpha = options == null ? 1 : options.optDouble("alpha", 1);
            boolean shine = options != null && "shine".equals(options.optString("style"));
            for (int i = 0; i < series.getDataPointCount(); i++) {
                IFDataPoint point = series.getDataPoint(i);
                if (point.isValueIsNull()) {
                    continue;
                }
                double x = getxAxisGlyph().getPoint2D(getxAxisGlyph().getTickIndex4Value(i) + 0.5).getX();
                double y = getyAxisGlyph().getPoint2D(point.getValue()).getY();
                IFRoundChartRect circle = new IFRoundChartRect();
                circle.setRect(x - DIAMETER / 2, y - DIAMETER / 2, DIAMETER, DIAMETER);
                getAnimationsShapes().addShapes(circle);
                IFShapeGlyph glyph = new IFShapeGlyph(circle);
                glyph.dealCondition(getConditionCollection(), point, colors);
                if (shine) {
                    glyph.setStyle(new IFChartStyle(circle, colors[s % colors.length]));
                } else if (alpha < 1) {
                    glyph.setFactor((float) alpha);
                }
                point.setDrawImpl(glyph);
            }
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        drawWhenPlotToDevelop(canvas, paint);
    }

    @Override
    protected String getNoSupportChartName() {
        return IFResourceUtil.getStringById(R.string.fr_plot_bubble);
    }
}
