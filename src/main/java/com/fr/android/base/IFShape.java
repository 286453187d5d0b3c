package com.fr.android.base;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.fr.android.chart.IFAnimationSetter;
import com.fr.android.chart.IFAnimationType;

/**
 * An outline a chart fills or strokes. While it grows in (factor below 1) it is drawn scaled
 * vertically towards its base: the bottom edge, or the top edge for a negative value.
 */
public abstract class IFShape implements IFAnimationSetter {

    private IFAnimationType animationType = IFAnimationType.NONE;
    private float factor = 1;
    private boolean negativeValue;

    /**
     * The full outline, in canvas coordinates.
     */
    protected abstract Path createPath();

    /**
     * The outline as drawn now, scaled by the grow factor.
     */
    public Path getPath() {
        Path path = createPath();
        if (factor < 1) {
            RectF bounds = new RectF();
            path.computeBounds(bounds, true);
            Matrix matrix = new Matrix();
            matrix.setScale(1, factor, bounds.centerX(), negativeValue ? bounds.top : bounds.bottom);
            path.transform(matrix);
        }
        return path;
    }

    public void fill(Canvas canvas, Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(getPath(), paint);
    }

    public void stroke(Canvas canvas, Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(getPath(), paint);
    }

    public void drawDragBorder(Canvas canvas, Paint paint) {
        stroke(canvas, paint);
    }

    public void setNegativeValue(boolean negativeValue) {
        this.negativeValue = negativeValue;
    }

    @Override
    public void setAnimationType(IFAnimationType animationType) {
        this.animationType = animationType;
    }

    @Override
    public IFAnimationType getAnimationType() {
        return animationType;
    }

    @Override
    public IFAnimationSetter getAnimationObject() {
        return this;
    }

    /**
     * Grow factor from 0 to 1; 1 draws the whole shape.
     */
    @Override
    public void setFactor(float factor) {
        this.factor = Math.max(0, Math.min(1, factor));
    }

    public float getFactor() {
        return factor;
    }
}
