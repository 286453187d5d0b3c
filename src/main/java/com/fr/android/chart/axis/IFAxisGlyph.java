package com.fr.android.chart.axis;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fr.android.chart.IFChartTextAttr;
import com.fr.android.chart.shape.IFChartPoint;
import com.fr.android.chart.shape.IFChartRect;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An axis of a rectangle plot. A category axis lies along the bottom with one unit per category
 * ({"categories":[...]}); a value axis stands at the left or right and maps minValue..maxValue
 * ({"minValue","maxValue","crossValue"}) onto its height. Bounds are relative to the plot bounds;
 * points are in canvas coordinates.
 */
public class IFAxisGlyph {
    public static final int BOTTOM = 0;
    public static final int LEFT = 1;
    public static final int RIGHT = 2;

    private static final int TICK_COUNT = 5;
    private static final float LABEL_GAP = 4;

    private final boolean category;
    private final List<String> categories = new ArrayList<String>();
    private double minValue;
    private double maxValue;
    private double crossValue;
    private final IFChartTextAttr textAttr;
    private int position;
    private IFChartRect bounds = new IFChartRect();
    private double originX;
    private double originY;

    public IFAxisGlyph(JSONObject jo, boolean category) {
        this.category = category;
        this.position = category ? BOTTOM : LEFT;
        if (jo == null) {
            jo = new JSONObject();
        }
        JSONArray names = jo.optJSONArray("categories");
        for (int i = 0; names != null && i < names.length(); i++) {
            categories.add(names.optString(i));
        }
        minValue = jo.optDouble("minValue", 0);
        maxValue = jo.optDouble("maxValue", 100);
        if (maxValue <= minValue) {
            maxValue = minValue + 1;
        }
        crossValue = jo.optDouble("crossValue", 0);
        textAttr = new IFChartTextAttr(jo.optJSONObject("textAttr"));
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Places the axis: bounds relative to the plot whose top left corner is at originX, originY.
     */
    public void setBounds(IFChartRect bounds, double originX, double originY) {
        this.bounds = bounds;
        this.originX = originX;
        this.originY = originY;
    }

    public IFChartRect getBounds() {
        return bounds;
    }

    public double getAxisLength() {
        return category ? bounds.getWidth() : bounds.getHeight();
    }

    /**
     * Pixels per category, or per unit of value.
     */
    public double getUnitLen() {
        if (category) {
            return getAxisLength() / Math.max(categories.size(), 1);
        }
        return getAxisLength() / (maxValue - minValue);
    }

    /**
     * The tick where the category of a point index starts.
     */
    public double getTickIndex4Value(int index) {
        return index;
    }

    /**
     * First category index, or the value where the other axis crosses.
     */
    public double getCrossValue() {
        return category ? 0 : crossValue;
    }

    /**
     * The value at the end of the axis: the category count, or maxValue.
     */
    public double getArrowValue() {
        return category ? categories.size() : maxValue;
    }

    /**
     * The cross value held within minValue..maxValue.
     */
    public double getCrossValueInPlot() {
        return Math.max(minValue, Math.min(maxValue, crossValue));
    }

    /**
     * The canvas point of a tick (category axis: x along the axis, y on the axis line) or of a
     * value (value axis: x on the axis line, y at the value).
     */
    public IFChartPoint getPoint2D(double value) {
        double left = originX + bounds.getX();
        double top = originY + bounds.getY();
        if (category) {
            return new IFChartPoint(left + value * getUnitLen(), top);
        }
        double lineX = position == RIGHT ? left : left + bounds.getWidth();
        return new IFChartPoint(lineX, top + bounds.getHeight() - (value - minValue) * getUnitLen());
    }

    /**
     * Room the labels need across the axis: the height under a category axis, the width beside
     * a value axis.
     */
    public double getPreferredSize() {
        Paint paint = new Paint();
        textAttr.applyTo(paint);
        if (category) {
            return paint.getTextSize() + 2 * LABEL_GAP;
        }
        double width = 0;
        for (int i = 0; i <= TICK_COUNT; i++) {
            double value = minValue + (maxValue - minValue) * i / TICK_COUNT;
            width = Math.max(width, paint.measureText(format(value)));
        }
        return width + 2 * LABEL_GAP;
    }

    public void draw(Canvas canvas, Paint paint) {
        int color = paint.getColor();
        Paint.Style style = paint.getStyle();
        float strokeWidth = paint.getStrokeWidth();
        Paint.Align align = paint.getTextAlign();
        paint.setStrokeWidth(1);
        paint.setColor(android.graphics.Color.GRAY);
        IFChartPoint start = getPoint2D(category ? 0 : minValue);
        IFChartPoint end = getPoint2D(category ? categories.size() : maxValue);
        canvas.drawLine((float) start.getX(), (float) start.getY(), (float) end.getX(), (float) end.getY(), paint);
        textAttr.applyTo(paint);
        if (category) {
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < categories.size(); i++) {
                IFChartPoint p = getPoint2D(i + 0.5);
                canvas.drawText(categories.get(i), (float) p.getX(), (float) (p.getY() + LABEL_GAP + paint.getTextSize()), paint);
            }
        } else {
            paint.setTextAlign(position == RIGHT ? Paint.Align.LEFT : Paint.Align.RIGHT);
            float dx = position == RIGHT ? LABEL_GAP : -LABEL_GAP;
            for (int i = 0; i <= TICK_COUNT; i++) {
                double value = minValue + (maxValue - minValue) * i / TICK_COUNT;
                IFChartPoint p = getPoint2D(value);
                canvas.drawText(format(value), (float) p.getX() + dx, (float) p.getY() + paint.getTextSize() / 3, paint);
            }
        }
        paint.setTextAlign(align);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(style);
        paint.setColor(color);
    }

    /**
     * Whole numbers without decimals, others with up to two.
     */
    public static String format(double value) {
        if (Double.isNaN(value)) {
            return "";
        }
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        String s = String.format(java.util.Locale.US, "%.2f", value);
        return s.replaceAll("0+$", "").replaceAll("\\.$", "");
    }
}
