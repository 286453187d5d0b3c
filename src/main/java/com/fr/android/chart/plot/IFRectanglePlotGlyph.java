package com.fr.android.chart.plot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.fr.android.base.IFShape;
import com.fr.android.chart.IFAnimationShapes;
import com.fr.android.chart.IFChartActionPlot;
import com.fr.android.chart.IFChartTextAttr;
import com.fr.android.chart.IFGeneralGlyph;
import com.fr.android.chart.axis.IFAxisGlyph;
import com.fr.android.chart.condition.IFChartConditionCollection;
import com.fr.android.chart.datasheet.IFDataSheetGlyph;
import com.fr.android.chart.shape.IFChartFoldLine;
import com.fr.android.chart.shape.IFChartGeneralPath;
import com.fr.android.chart.shape.IFChartRect;
import com.fr.android.stable.IFColorUtils;
import com.fr.android.stable.IFLine;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A plot in a rectangle with a category x axis, a value y axis and an optional second value axis
 * at the right. Options: "xAxis", "yAxis", "secondAxis" (see IFAxisGlyph), "series" (see
 * IFDataSeries), "colors" (one per series), "conditions" (see IFChartConditionCollection), and the
 * general glyph keys for the plot background.
 * Its chart lays it out in this order: setBounds, layoutAxisGlyph, refreshAxisGlyph, doLayout (only
 * with a data sheet), layoutDataSeriesGlyph.
 */
public abstract class IFRectanglePlotGlyph extends IFGeneralGlyph {
    private static final int[] DEFAULT_COLORS = {
            Color.rgb(99, 178, 238), Color.rgb(118, 218, 145), Color.rgb(248, 203, 127),
            Color.rgb(248, 149, 136), Color.rgb(124, 214, 207), Color.rgb(145, 146, 171)};

    protected IFChartRect bounds = new IFChartRect();
    private final IFAxisGlyph xAxisGlyph;
    private final IFAxisGlyph yAxisGlyph;
    private final IFAxisGlyph secondAxisGlyph;
    private final List<IFDataSeries> seriesList = new ArrayList<IFDataSeries>();
    private final IFChartConditionCollection conditionCollection;
    private final JSONArray colors;
    private final IFAnimationShapes animationsShapes = new IFAnimationShapes();

    public IFRectanglePlotGlyph(JSONObject jo) {
        super(jo);
        if (jo == null) {
            jo = new JSONObject();
        }
        xAxisGlyph = new IFAxisGlyph(jo.optJSONObject("xAxis"), true);
        yAxisGlyph = new IFAxisGlyph(jo.optJSONObject("yAxis"), false);
        JSONObject second = jo.optJSONObject("secondAxis");
        if (second != null) {
            secondAxisGlyph = new IFAxisGlyph(second, false);
            secondAxisGlyph.setPosition(IFAxisGlyph.RIGHT);
        } else {
            secondAxisGlyph = null;
        }
        JSONArray series = jo.optJSONArray("series");
        for (int i = 0; series != null && i < series.length(); i++) {
            JSONObject one = series.optJSONObject(i);
            if (one != null) {
                seriesList.add(new IFDataSeries(one, i));
            }
        }
        conditionCollection = new IFChartConditionCollection(jo.optJSONArray("conditions"));
        colors = jo.optJSONArray("colors");
    }

    public IFChartRect getBounds() {
        return bounds;
    }

    public void setBounds(IFChartRect bounds) {
        this.bounds = bounds;
    }

    @Override
    public IFShape getShape() {
        return bounds;
    }

    public IFAxisGlyph getxAxisGlyph() {
        return xAxisGlyph;
    }

    public IFAxisGlyph getyAxisGlyph() {
        return yAxisGlyph;
    }

    /**
     * null when the options have no "secondAxis".
     */
    public IFAxisGlyph getSecondAxisGlyph() {
        return secondAxisGlyph;
    }

    public int getSeriesCount() {
        return seriesList.size();
    }

    public IFDataSeries getSeries(int index) {
        return seriesList.get(index);
    }

    public IFAnimationShapes getAnimationsShapes() {
        return animationsShapes;
    }

    public IFChartConditionCollection getConditionCollection() {
        return conditionCollection;
    }

    /**
     * One colour per series: from "colors", else from a default palette.
     */
    public int[] createColors4Series() {
        int[] result = new int[Math.max(seriesList.size(), 1)];
        for (int i = 0; i < result.length; i++) {
            if (colors != null && colors.length() > 0) {
                result[i] = IFColorUtils.rgb2Color(colors.optString(i % colors.length()));
            } else {
                result[i] = DEFAULT_COLORS[i % DEFAULT_COLORS.length];
            }
        }
        return result;
    }

    /**
     * The image drawn instead of the plot, when there is one.
     */
    public Bitmap getErrorImage() {
        return null;
    }

    public String getErrorToopTip() {
        return null;
    }

    public abstract void layoutAxisGlyph();

    public abstract void refreshAxisGlyph();

    /**
     * Lines the plot up with the data sheet under it.
     */
    public abstract void doLayout(IFDataSheetGlyph dataSheetGlyph);

    /**
     * Builds the shapes of the data points.
     */
    public abstract void layoutDataSeriesGlyph();

    protected abstract String getNoSupportChartName();

    /**
     * The y axis at the left with its labels, the second axis (if any) at the right, the x axis
     * along the bottom between them.
     */
    protected void layoutDoubleAxisGlyph(IFAxisGlyph xAxis, IFAxisGlyph yAxis, IFAxisGlyph secondAxis) {
        double width = bounds.getWidth();
        double height = bounds.getHeight();
        double yWidth = yAxis.getPreferredSize();
        double secondWidth = secondAxis == null ? 0 : secondAxis.getPreferredSize();
        double xHeight = xAxis.getPreferredSize();
        yAxis.setBounds(new IFChartRect(0, 0, yWidth, height - xHeight), bounds.getX(), bounds.getY());
        if (secondAxis != null) {
            secondAxis.setBounds(new IFChartRect(width - secondWidth, 0, secondWidth, height - xHeight),
                    bounds.getX(), bounds.getY());
        }
        xAxis.setBounds(new IFChartRect(yWidth, height - xHeight, width - yWidth - secondWidth, xHeight),
                bounds.getX(), bounds.getY());
    }

    /**
     * A least-squares straight line through the points, from the first x to the last, when the
     * series asks for a trend line ("trendLine": {"color", "style"}) and has two points or more.
     */
    protected void trendLineFitting(double[] xValues, double[] yValues, IFDataSeries series) {
        JSONObject options = series.getTrendLineOptions();
        int n = xValues.length;
        if (options == null || n < 2) {
            return;
        }
        double sx = 0, sy = 0, sxx = 0, sxy = 0;
        for (int i = 0; i < n; i++) {
            sx += xValues[i];
            sy += yValues[i];
            sxx += xValues[i] * xValues[i];
            sxy += xValues[i] * yValues[i];
        }
        double d = n * sxx - sx * sx;
        double slope = d == 0 ? 0 : (n * sxy - sx * sy) / d;
        double intercept = (sy - slope * sx) / n;
        IFChartGeneralPath path = new IFChartGeneralPath();
        path.moveTo((float) xValues[0], (float) (slope * xValues[0] + intercept));
        path.lineTo((float) xValues[n - 1], (float) (slope * xValues[n - 1] + intercept));
        path.setActionPlot(IFChartActionPlot.TRENDLINE);
        IFChartFoldLine line = new IFChartFoldLine(path);
        line.getLineStyleInfo().getAttrLineColor().setSeriesColor(IFColorUtils.rgb2Color(options.optString("color")));
        line.getLineStyleInfo().getAttrLineStyle().setLineStyle(IFLine.parse(options.optInt("style", 1)));
        series.setTrendLine(line);
    }

    /**
     * Draws the plot background and axes, then each series. While an error image is set it is
     * drawn in the middle instead of the series, with the error tip (or the chart's name) under it.
     */
    protected void drawWhenPlotToDevelop(Canvas canvas, Paint paint) {
        getGeneralInfo().draw(canvas, paint, bounds);
        Bitmap errorImage = getErrorImage();
        if (errorImage != null) {
            float cx = (float) (bounds.getX() + bounds.getWidth() / 2);
            float cy = (float) (bounds.getY() + bounds.getHeight() / 2);
            canvas.drawBitmap(errorImage, cx - errorImage.getWidth() / 2F, cy - errorImage.getHeight() / 2F, paint);
            String tip = getErrorToopTip();
            if (tip == null || tip.length() == 0) {
                tip = getNoSupportChartName();
            }
            int color = paint.getColor();
            Paint.Align align = paint.getTextAlign();
            new IFChartTextAttr().applyTo(paint);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(tip, cx, cy + errorImage.getHeight() / 2F + paint.getTextSize() + 4, paint);
            paint.setTextAlign(align);
            paint.setColor(color);
            return;
        }
        xAxisGlyph.draw(canvas, paint);
        yAxisGlyph.draw(canvas, paint);
        if (secondAxisGlyph != null) {
            secondAxisGlyph.draw(canvas, paint);
        }
        for (IFDataSeries series : seriesList) {
            series.draw(canvas, paint);
        }
    }
}
