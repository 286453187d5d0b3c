package com.fr.android.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.fr.android.base.IFShape;

/**
 * Fills an area of a chart or a widget. paint fills the shape; draw strokes its outline with the
 * paint's stroke width. The paint's alpha (0 to 255) scales the background's own alpha, and the
 * paint's colour, alpha and style are as before when either returns.
 */
public abstract class IFBackground {

    public abstract void paint(Canvas canvas, Paint paint, IFShape shape);

    public abstract void draw(Canvas canvas, Paint paint, IFShape shape);

    /**
     * Sets the paint up for the border shown while the shape is dragged.
     */
    public void change4DragBorder(Paint paint) {
        paint.setColor(Color.DKGRAY);
        paint.setStyle(Paint.Style.STROKE);
    }
}
