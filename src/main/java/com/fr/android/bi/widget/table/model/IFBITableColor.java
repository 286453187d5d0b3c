package com.fr.android.bi.widget.table.model;

import android.graphics.Color;

import com.fr.android.stable.IFUIConstants;

/**
 * The colours of a table from its theme colour and style: 1 normal (theme-coloured header, white
 * rows), 2 intersected (rows tinted by their level), 3 simple (white header with theme-coloured
 * text).
 */
public class IFBITableColor {

    private final int themeColor;
    private final int style;

    public IFBITableColor(int themeColor, int style) {
        this.themeColor = themeColor;
        this.style = style;
    }

    public int getTitleBg() {
        return style == 3 ? Color.WHITE : themeColor;
    }

    public int getTitleColor() {
        return style == 3 ? themeColor : Color.WHITE;
    }

    public int getHeadLineColor() {
        return style == 3 ? themeColor : tint(0.6f);
    }

    public int getLineColor() {
        return IFUIConstants.DIVIDING_LINE_GREY;
    }

    public int getSummaryColor() {
        return style == 3 ? themeColor : IFUIConstants.TEXT_COLOR_DARK;
    }

    public int getSummaryBackground() {
        return style == 3 ? Color.WHITE : tint(0.25f);
    }

    /**
     * Rows of the intersected style get lighter the deeper they are; others are white.
     */
    public int getContentColor(int level) {
        if (style != 2) {
            return Color.WHITE;
        }
        return tint(Math.max(0.04f, 0.15f - 0.05f * level));
    }

    /**
     * The theme colour mixed into white by the given share.
     */
    private int tint(float share) {
        int r = Math.round(255 + (Color.red(themeColor) - 255) * share);
        int g = Math.round(255 + (Color.green(themeColor) - 255) * share);
        int b = Math.round(255 + (Color.blue(themeColor) - 255) * share);
        return Color.rgb(r, g, b);
    }
}
