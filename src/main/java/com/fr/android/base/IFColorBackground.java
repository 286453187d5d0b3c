/*
 * Paints a shape in one color: paint fills it, draw strokes its outline, and change4DragBorder
 * turns a caller's paint into an outline pen of this color.
 */
package com.fr.android.base;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.fr.android.chart.IFBackground;

public class IFColorBackground extends IFBackground {
    private final int color;

    public IFColorBackground(int color) {
        this.color = color;
    }

    public static IFColorBackground getInstance(int color) {
        return new IFColorBackground(color);
    }

    public int getColor() {
        return color;
    }

    @Override
    public void paint(Canvas canvas, Paint paint, IFShape shape) {
        paintShape(canvas, paint, shape, true);
    }

    @Override
    public void draw(Canvas canvas, Paint paint, IFShape shape) {
        paintShape(canvas, paint, shape, false);
    }

    /**
     * The paint's alpha is read before setColor overwrites it, then multiplied with the color's
     * own alpha: a color at 128 on a paint at 255 draws at 128, on a paint at 128 at 64. Restoring
     * the old color also brings back the old alpha.
     */
    private void paintShape(Canvas canvas, Paint paint, IFShape shape, boolean fill) {
        int oldColor = paint.getColor();
        Paint.Style oldStyle = paint.getStyle();
        int alpha = paint.getAlpha();
        paint.setColor(color);
        paint.setAlpha(Color.alpha(color) * alpha / 255);
        if (fill) {
            shape.fill(canvas, paint);
        } else {
            shape.stroke(canvas, paint);
        }
        paint.setColor(oldColor);
        paint.setStyle(oldStyle);
    }

    @Override
    public void change4DragBorder(Paint paint) {
        // Unlike paintShape, this leaves the new color and style on the paint for the caller to
        // draw with.
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
    }
}
