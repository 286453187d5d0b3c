package com.fr.android.chart.core;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.fr.android.base.IFShape;

/**
 * A series style that paints its shape with a shine: a gradient from a light tint of the colour at
 * the top to the colour itself at the bottom.
 */
public class IFChartStyle {
    private final IFShape shape;
    private final int color;

    public IFChartStyle(IFShape shape, int color) {
        this.shape = shape;
        this.color = color;
    }

    public void paintStyle(Canvas canvas, Paint paint) {
        if (shape == null) {
            return;
        }
        RectF bounds = new RectF();
        shape.getPath().computeBounds(bounds, true);
        int light = Color.argb(Color.alpha(color),
                (Color.red(color) + 255) / 2, (Color.green(color) + 255) / 2, (Color.blue(color) + 255) / 2);
        Paint.Style oldStyle = paint.getStyle();
        int oldColor = paint.getColor();
        paint.setColor(Color.WHITE);
        paint.setShader(new LinearGradient(0, bounds.top, 0, bounds.bottom, light, color, Shader.TileMode.CLAMP));
        shape.fill(canvas, paint);
        paint.setShader(null);
        paint.setStyle(oldStyle);
        paint.setColor(oldColor);
    }
}
