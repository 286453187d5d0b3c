/*
 * Colour constants in 0xAARRGGBB form. Every one except MAIN_PAGE_SHADOW has alpha 0xff and is
 * fully opaque; MAIN_PAGE_SHADOW is black at alpha 0x80, which is 128 of 255.
 */
package com.fr.android.stable;

/**
 * Colours shared by the viewer's views (ARGB).
 */
public class IFUIConstants {

    private IFUIConstants() {
    }

    public static final int TEXT_COLOR_DARK = 0xff333333;
    public static final int TEXT_COLOR_BLUE = 0xff2f8de0;
    public static final int TEXT_COLOR_RED = 0xffe5484d;
    public static final int BI_TABLE_TEXT_COLOR = 0xff595959;
    public static final int DIVIDING_LINE_GREY = 0xffdcdcdc;
    // 半透明遮罩
    public static final int MAIN_PAGE_SHADOW = 0x80000000;
    public static final int BACKGROUND_COLOR_FIELD_TARGET = 0xffe8f3e8;
    public static final int BACKGROUND_COLOR_FIELD_DIMENSION = 0xffe6f0fb;
}
