package com.fr.android.stable;

/**
 * How an image background fills its area: CENTER unscaled in the middle, TILED repeated from the
 * top left, EXTEND stretched over the whole area, ADJUST scaled to fit with its aspect ratio kept.
 */
public enum IFImagePosition {
    CENTER,
    TILED,
    EXTEND,
    ADJUST;

    /**
     * EXTEND for an unknown name.
     */
    public static IFImagePosition parse(String name) {
        for (IFImagePosition position : values()) {
            if (position.name().equalsIgnoreCase(name)) {
                return position;
            }
        }
        return EXTEND;
    }
}
