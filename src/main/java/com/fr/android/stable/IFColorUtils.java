/*
 * Turns a colour string into an Android ARGB int: hex strings go to Color.parseColor, the rgb and
 * rgba forms are split at the commas between the brackets, and any parse failure is logged and
 * gives black.
 */
package com.fr.android.stable;

import android.graphics.Color;

/**
 * Colour strings of the report options: "rgb(r,g,b)", "rgba(r,g,b,a)" (a from 0 to 1) or "#RRGGBB" /
 * "#AARRGGBB".
 */
public class IFColorUtils {

    private IFColorUtils() {
    }

    /**
     * Black for an empty or unreadable string.
     */
    public static int rgb2Color(String rgb) {
        if (rgb == null) {
            return Color.BLACK;
        }
        // Lowercased first so that "RGB(" and "#FFAABB" match as well.
        String s = rgb.trim().toLowerCase();
        try {
            if (s.startsWith("#")) {
                return Color.parseColor(s);
            }
            int start = s.indexOf('(');
            int end = s.indexOf(')');
            if ((s.startsWith("rgb(") || s.startsWith("rgba(")) && end > start) {
                String[] parts = s.substring(start + 1, end).split(",");
                int r = Integer.parseInt(parts[0].trim());
                int g = Integer.parseInt(parts[1].trim());
                int b = Integer.parseInt(parts[2].trim());
                int a = 255;
                if (parts.length > 3) {
                    // Alpha is scaled from the 0..1 range: "rgba(255,0,0,0.5)" gives round(127.5)
                    // = 128, so Color.argb(128, 255, 0, 0). Fewer than three numbers throw and end
                    // in black.
                    a = Math.round(Float.parseFloat(parts[3].trim()) * 255);
                }
                return Color.argb(a, r, g, b);
            }
        } catch (RuntimeException e) {
            IFLogger.error("bad colour: " + rgb);
        }
        return Color.BLACK;
    }
}
