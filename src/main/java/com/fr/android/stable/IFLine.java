package com.fr.android.stable;

import android.graphics.DashPathEffect;
import android.graphics.Paint;

/**
 * Line styles of chart borders and lines, with the codes the options use.
 */
public enum IFLine {
    NONE(0, 0),
    THIN(1, 1),
    MEDIUM(2, 2),
    DASH(3, 1),
    DOT(4, 1),
    THICK(5, 3);

    private final int code;
    private final float width;

    IFLine(int code, float width) {
        this.code = code;
        this.width = width;
    }

    /**
     * NONE for an unknown code.
     */
    public static IFLine parse(int code) {
        for (IFLine line : values()) {
            if (line.code == code) {
                return line;
            }
        }
        return NONE;
    }

    public float getWidth() {
        return width;
    }

    /**
     * Sets the stroke width and dash pattern of the paint for this style.
     */
    public void applyTo(Paint paint) {
        paint.setStrokeWidth(width);
        if (this == DASH) {
            paint.setPathEffect(new DashPathEffect(new float[]{6, 3}, 0));
        } else if (this == DOT) {
            paint.setPathEffect(new DashPathEffect(new float[]{1, 2}, 0));
        } else {
            paint.setPathEffect(null);
        }
    }
}
