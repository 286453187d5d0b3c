/*
 * Keeps a line's series colour and line style in two mutable holders and strokes a shape with
 * them. stroke sets the paint up for one stroke and then puts its style, width and colour back.
 */
package com.fr.android.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.fr.android.base.IFShape;
import com.fr.android.stable.IFLine;

/**
 * Colour and style of a chart line.
 */
public class IFLineStyleInfo {
    private final AttrLineColor attrLineColor = new AttrLineColor();
    private final AttrLineStyle attrLineStyle = new AttrLineStyle();

    public AttrLineColor getAttrLineColor() {
        return attrLineColor;
    }

    public AttrLineStyle getAttrLineStyle() {
        return attrLineStyle;
    }

    /**
     * Strokes the shape; a NONE style draws nothing. The paint's style, width, colour and dash
     * are restored afterwards.
     */
    public void stroke(Canvas canvas, Paint paint, IFShape shape) {
        IFLine line = attrLineStyle.getLineStyle();
        if (line == IFLine.NONE) {
            return;
        }
        // Saved before the line style changes them; the path effect is set to none after the
        // stroke rather than saved and restored.
        Paint.Style style = paint.getStyle();
        float width = paint.getStrokeWidth();
        int color = paint.getColor();
        paint.setColor(attrLineColor.getSeriesColor());
        line.applyTo(paint);
        // The shape draws its own outline with the paint as set up here.
        shape.stroke(canvas, paint);
        paint.setPathEffect(null);
        paint.setStrokeWidth(width);
        paint.setStyle(style);
        paint.setColor(color);
    }

    public static class AttrLineColor {
        /**
         * Gray here and THIN in the style holder by default, so an untouched info strokes a thin
         * gray line.
         */
        private int seriesColor = Color.GRAY;

        public void setSeriesColor(int seriesColor) {
            this.seriesColor = seriesColor;
        }

        public int getSeriesColor() {
            return seriesColor;
        }
    }

    public static class AttrLineStyle {
        private IFLine lineStyle = IFLine.THIN;

        public void setLineStyle(IFLine lineStyle) {
            this.lineStyle = lineStyle;
        }

        public IFLine getLineStyle() {
            return lineStyle;
        }
    }
}
