/*
 * Builds one series' data points from its JSON, each point tagged with its series index and its
 * position as category index. Plots read the points, attach a glyph to each and may set a trend
 * line. draw then paints the points in order and the trend line over them.
 */
package com.fr.android.chart.plot;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fr.android.chart.plot.datapoint.IFDataPoint;
import com.fr.android.chart.plot.datapoint.IFDataPoint4Stock;
import com.fr.android.chart.shape.IFChartFoldLine;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A series from {"name":..., "points":[...], "trendLine":{"color":..., "style":...}}. A point is a
 * number, null, or a stock object {"volume","open","high","low","close"} (a stock point without a
 * close is empty). In a series with stock objects the empty points are stock points too.
 */
public class IFDataSeries {
    private final String name;
    private final List<IFDataPoint> dataPoints = new ArrayList<IFDataPoint>();
    private final JSONObject trendLineOptions;
    private IFChartFoldLine trendLine;

    public IFDataSeries(JSONObject jo, int seriesIndex) {
        // optString yields an empty string when the series has no name.
        this.name = jo.optString("name");
        this.trendLineOptions = jo.optJSONObject("trendLine");
        JSONArray points = jo.optJSONArray("points");
        // The first pass decides the kind of series: one JSON object among the points makes the
        // whole series a stock series.
        boolean stock = false;
        for (int i = 0; points != null && i < points.length(); i++) {
            stock |= points.opt(i) instanceof JSONObject;
        }
        for (int i = 0; points != null && i < points.length(); i++) {
            // The category index is the array position, so null entries keep the later points in
            // their categories.
            dataPoints.add(createDataPoint(points.opt(i), seriesIndex, i, stock));
        }
    }

    private static IFDataPoint createDataPoint(Object value, int seriesIndex, int categoryIndex, boolean stock) {
        // In a stock series any non-object, numbers included, becomes an empty object. All its
        // fields are then NaN, so the point is empty.
        if (stock && !(value instanceof JSONObject)) {
            value = new JSONObject();
        }
        if (value instanceof JSONObject) {
            JSONObject jo = (JSONObject) value;
            // optDouble gives NaN for a missing or non-numeric key. The order matches
            // IFDataPoint4Stock's values.
            double[] values = new double[]{jo.optDouble("volume"), jo.optDouble("open"),
                    jo.optDouble("high"), jo.optDouble("low"), jo.optDouble("close")};
            // Empty exactly when there is no close. For example, {"open":1,"high":2,"low":0.5} is
            // empty.
            return new IFDataPoint4Stock(seriesIndex, categoryIndex, values, Double.isNaN(values[4]));
        }
        if (value instanceof Number) {
            return new IFDataPoint(seriesIndex, categoryIndex, ((Number) value).doubleValue(), false);
        }
        // Anything else, such as JSON null, a string or a boolean, becomes an empty point with a
        // NaN value.
        return new IFDataPoint(seriesIndex, categoryIndex, Double.NaN, true);
    }

    public String getName() {
        return name;
    }

    public int getDataPointCount() {
        return dataPoints.size();
    }

    public IFDataPoint getDataPoint(int index) {
        return dataPoints.get(index);
    }

    /**
     * The "trendLine" options, or null when the series has no trend line.
     */
    public JSONObject getTrendLineOptions() {
        return trendLineOptions;
    }

    public void setTrendLine(IFChartFoldLine trendLine) {
        this.trendLine = trendLine;
    }

    public void draw(Canvas canvas, Paint paint) {
        for (IFDataPoint point : dataPoints) {
            point.draw(canvas, paint);
        }
        if (trendLine != null) {
            trendLine.draw(canvas, paint);
        }
    }
}
