/*
 * Paints a bitmap inside a shape: the canvas is clipped to the shape's path, then the image is
 * tiled from the shape's top-left corner, stretched over its bounds (EXTEND), scaled to fit with
 * its aspect kept (ADJUST), or, for any other position, drawn at its own size and centered. draw
 * leaves the outline undrawn.
 */
package com.fr.android.base;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.fr.android.chart.IFBackground;
import com.fr.android.stable.IFImagePosition;

/**
 * An image laid into the shape's bounds as its position says, clipped to the shape.
 */
public class IFImageBackground extends IFBackground {
    private final Bitmap image;
    private final IFImagePosition position;

    public IFImageBackground(Bitmap image, IFImagePosition position) {
        this.image = image;
        // A null position is treated as EXTEND, so the image is stretched over the whole bounds.
        this.position = position == null ? IFImagePosition.EXTEND : position;
    }

    @Override
    public void paint(Canvas canvas, Paint paint, IFShape shape) {
        if (image == null) {
            return;
        }
        RectF bounds = new RectF();
        // The bounds come from the same path used for the clip, so a shape still growing in
        // shrinks both together.
        shape.getPath().computeBounds(bounds, true);
        Paint.Style oldStyle = paint.getStyle();
        // save and restore keep the clip and the tiling translation from reaching later drawing on
        // this canvas.
        canvas.save();
        canvas.clipPath(shape.getPath());
        if (position == IFImagePosition.TILED) {
            paint.setShader(new BitmapShader(image, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            paint.setStyle(Paint.Style.FILL);
            // Moving the origin to the shape's corner makes the repeated tiles start there rather
            // than at the canvas origin.
            canvas.translate(bounds.left, bounds.top);
            canvas.drawRect(0, 0, bounds.width(), bounds.height(), paint);
            // The shader is cleared so the shared paint does not tile whatever it draws next; its
            // style is put back after the restore.
            paint.setShader(null);
        } else {
            canvas.drawBitmap(image, null, imageRect(bounds), paint);
        }
        canvas.restore();
        paint.setStyle(oldStyle);
    }

    private RectF imageRect(RectF bounds) {
        float w = image.getWidth();
        float h = image.getHeight();
        if (position == IFImagePosition.EXTEND) {
            return bounds;
        }
        if (position == IFImagePosition.ADJUST) {
            // The smaller ratio keeps the whole image inside: a 50x50 image in 200x100 bounds gets
            // min(4, 2) = 2 and becomes 100x100.
            float scale = Math.min(bounds.width() / w, bounds.height() / h);
            w *= scale;
            h *= scale;
        }
        // Centering applies to both ADJUST and the unscaled case: a 50x50 image in bounds 0..200
        // by 0..100 gets left 75 and top 25.
        float left = bounds.centerX() - w / 2;
        float top = bounds.centerY() - h / 2;
        return new RectF(left, top, left + w, top + h);
    }

    /**
     * An image has no line of its own: the outline is left undrawn.
     */
    @Override
    public void draw(Canvas canvas, Paint paint, IFShape shape) {
    }
}
