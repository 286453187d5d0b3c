package com.fr.android.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fr.android.base.IFBackgroundFactory;
import com.fr.android.base.IFColorBackground;
import com.fr.android.base.IFShape;
import com.fr.android.chart.condition.IFChartConditionCollection;
import com.fr.android.chart.plot.datapoint.IFDataPoint;
import com.fr.android.stable.IFColorUtils;
import com.fr.android.stable.IFLine;

import org.json.JSONObject;

/**
 * A drawable part of a chart: a shape filled and bordered as its general info says.
 */
public abstract class IFGeneralGlyph {
    private final IFGeneralInfo generalInfo = new IFGeneralInfo();

    public IFGeneralGlyph() {
    }

    /**
     * Reads "background" (see IFBackgroundFactory), "borderColor", "borderStyle" (an IFLine code)
     * and "alpha" (0 to 255).
     */
    public IFGeneralGlyph(JSONObject jo) {
        if (jo != null) {
            generalInfo.setBackground(IFBackgroundFactory.createBackground(jo.optJSONObject("background")));
            if (jo.has("borderColor")) {
                generalInfo.setBorderColor(IFColorUtils.rgb2Color(jo.optString("borderColor")));
                generalInfo.setBorderStyle(IFLine.parse(jo.optInt("borderStyle", 1)));
            }
            generalInfo.setAlpha(jo.optInt("alpha", 255));
        }
    }

    public IFGeneralInfo getGeneralInfo() {
        return generalInfo;
    }

    public IFBackground getBackground() {
        return generalInfo.getBackground();
    }

    public void setBackground(IFBackground background) {
        generalInfo.setBackground(background);
    }

    public void setBorderColor(int borderColor) {
        generalInfo.setBorderColor(borderColor);
    }

    public void setBorderStyle(IFLine borderStyle) {
        generalInfo.setBorderStyle(borderStyle);
    }

    public abstract IFShape getShape();

    public IFShape getOutline4Fill() {
        return getShape();
    }

    /**
     * Fills the glyph in its series colour, or in the colour of the first condition the point
     * meets.
     */
    public void dealCondition(IFChartConditionCollection conditions, IFDataPoint dataPoint, int[] colors) {
        Integer color = conditions == null ? null : conditions.getColor(dataPoint);
        if (color == null && colors != null && colors.length > 0) {
            color = colors[dataPoint.getSeriesIndex() % colors.length];
        }
        if (color != null) {
            setBackground(new IFColorBackground(color));
        }
    }

    public void draw(Canvas canvas, Paint paint) {
        generalInfo.draw(canvas, paint, getOutline4Fill());
    }

    /**
     * Draws the glyph grown to percent (0 to 100).
     */
    public void draw(Canvas canvas, Paint paint, int percent) {
        generalInfo.draw(canvas, paint, getOutline4Fill(), percent);
    }

    public void drawDragBorder(Canvas canvas, Paint paint) {
    }
}
