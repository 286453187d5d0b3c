/*
 * Wraps a single IFShape and paints it, delegating animation calls to that shape. When a series
 * style is set, draw lets that style paint; otherwise the general info fills the shape's outline,
 * and an alpha derived from setFactor temporarily overrides the general info alpha. An optional
 * fold line is painted on top afterwards. The animation getters and setters dereference the shape
 * directly, so setShape or the shape constructor must come first.
 */
package com.fr.android.chart.plot;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fr.android.base.IFShape;
import com.fr.android.chart.IFAnimationSetter;
import com.fr.android.chart.IFAnimationType;
import com.fr.android.chart.IFGeneralGlyph;
import com.fr.android.chart.core.IFChartStyle;
import com.fr.android.chart.shape.IFChartFoldLine;

import org.json.JSONObject;

public class IFShapeGlyph extends IFGeneralGlyph implements IFAnimationSetter {
    protected IFChartStyle dataSeriesStyle;
    private IFShape shape;
    protected IFChartFoldLine foldLine;
    /**
     * Starts fully opaque; draw applies it only when setFactor has moved it away from 255.
     */
    private float alpha = 255.0F;

    public IFShapeGlyph() {
        super();
    }

    public IFShapeGlyph(IFShape shape) {
        this.shape = shape;
    }

    public IFShapeGlyph(JSONObject obj) {
        super(obj);
    }

    public void setShape(IFShape shape) {
        this.shape = shape;
    }

    @Override
    public IFShape getShape() {
        return this.shape;
    }

    @Override
    public void setAnimationType(IFAnimationType animationType) {
        // Requires a shape, since it is dereferenced without a check.
        this.shape.setAnimationType(animationType);
    }

    @Override
    public IFAnimationType getAnimationType() {
        return this.shape.getAnimationType();
    }

    @Override
    public IFAnimationSetter getAnimationObject() {
        return this.shape;
    }

    @Override
    public IFShape getOutline4Fill() {
        return this.shape;
    }

    public void setStyle(IFChartStyle style) {
        this.dataSeriesStyle = style;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        if (dataSeriesStyle != null) {
            dataSeriesStyle.paintStyle(canvas, paint);
        } else {
            // The saved alpha is restored after drawing, so the factor override does not leak into
            // later draws that share this general info.
            int currentAlpha=getGeneralInfo().getAlpha();
            if(alpha!= 255.0F){
                getGeneralInfo().setAlpha((int) alpha);
            }
            getGeneralInfo().draw(canvas, paint, getOutline4Fill());
            getGeneralInfo().setAlpha(currentAlpha); // 画完后恢复原来的透明度
        }
        // Runs in both branches, so the fold line always lands above the fill.
        if (foldLine != null) {
            foldLine.draw(canvas, paint);
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint, int percent) {
        if (dataSeriesStyle != null) {
            dataSeriesStyle.paintStyle(canvas, paint);
        } else {
            // Unlike the two-argument draw, this ignores the alpha factor and does not paint the
            // fold line.
            getGeneralInfo().draw(canvas, paint, getOutline4Fill(), percent);
        }
    }

    @Override
    public void drawDragBorder(Canvas canvas, Paint paint) {
        if (shape != null) {
            paint.setStrokeWidth(1);
            getBackground().change4DragBorder(paint);
            shape.drawDragBorder(canvas, paint);
        }
    }

    @Override
    public void setFactor(float factor) {
        // For example, a factor of 0.5 gives 127.5, which draw truncates to 127.
        alpha= 255.0F *factor;
    }

    public void setFoldLine(IFChartFoldLine foldLine) {
        this.foldLine = foldLine;
    }
}
