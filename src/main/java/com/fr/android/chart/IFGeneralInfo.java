/*
 * Holds a glyph's fill, border and alpha and draws a shape with them, putting the paint's alpha
 * and stroke width back afterwards. The percent variant grows the shape by swapping its factor for
 * the length of one draw.
 */
package com.fr.android.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.fr.android.base.IFColorBackground;
import com.fr.android.base.IFShape;
import com.fr.android.stable.IFLine;

/**
 * Fill, border and alpha (0 to 255) of a glyph.
 */
public class IFGeneralInfo {
    /**
     * Null means no fill; only the border, if any, is drawn.
     */
    private IFBackground background;
    private int borderColor = Color.TRANSPARENT;
    /**
     * With NONE and a transparent colour as defaults, a new info draws no border until both a
     * style and a visible colour are set.
     */
    private IFLine borderStyle = IFLine.NONE;
    private int alpha = 255;

    public IFBackground getBackground() {
        return background;
    }

    public void setBackground(IFBackground background) {
        this.background = background;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setBorderStyle(IFLine borderStyle) {
        // Null is mapped to NONE so draw's comparison against NONE stays valid.
        this.borderStyle = borderStyle == null ? IFLine.NONE : borderStyle;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    /**
     * Fills the shape with the background, then strokes its border; nothing for a null shape.
     */
    public void draw(Canvas canvas, Paint paint, IFShape shape) {
        if (shape == null) {
            return;
        }
        int oldAlpha = paint.getAlpha();
        // The glyph's alpha replaces the paint's for this draw, and the background scales its own
        // alpha by it.
        paint.setAlpha(alpha);
        if (background != null) {
            background.paint(canvas, paint, shape);
        }
        if (borderStyle != IFLine.NONE && Color.alpha(borderColor) != 0) {
            // Saved because applying the line style changes the stroke width.
            float width = paint.getStrokeWidth();
            IFBackground border = new IFColorBackground(borderColor);
            borderStyle.applyTo(paint);
            border.draw(canvas, paint, shape);
            paint.setPathEffect(null);
            paint.setStrokeWidth(width);
        }
        paint.setAlpha(oldAlpha);
    }

    /**
     * Draws the shape grown to percent (0 to 100) of its full size.
     */
    public void draw(Canvas canvas, Paint paint, IFShape shape, int percent) {
        if (shape == null) {
            return;
        }
        float factor = shape.getFactor();
        // For example, percent 40 gives factor 0.4; the previous factor is put back after drawing
        // so the shape's own animation state is unchanged.
        shape.setFactor(percent / 100F);
        draw(canvas, paint, shape);
        shape.setFactor(factor);
    }
}
