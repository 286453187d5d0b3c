package com.fr.android.bi.model;

/**
 * The spellings of the keys in a BI widget's JSON (filters, settings, styles). BI servers from
 * 4.0.2 on spell them this way; the code that still reads an older server's layout checks the
 * version itself (IFBIVersionHelper.isLowerThan(402)).
 */
public class KeyCompat {

    private static final KeyCompat INSTANCE = new KeyCompat();

    // filters
    public final String filterType = "filterType";
    public final String filterValue = "filterValue";
    public final String targetId = "targetId";
    // request
    public final String realData = "realData";
    public final String sortSequence = "sortSequence";
    public final String imageId = "imageId";
    // chart settings
    public final String legend = "legend";
    public final String chartLegendLimitHeight = "chartLegendLimitHeight";
    // table settings
    public final String showName = "showName";
    public final String showNumber = "showNumber";
    public final String showRowTotal = "showRowTotal";
    public final String showColTotal = "showColTotal";
    public final String openRowNode = "openRowNode";
    public final String openColNode = "openColNode";
    public final String themeColor = "themeColor";
    public final String tableStyle = "tableStyle";
    public final String freezeDim = "freezeDim";
    public final String freezeFirstColumn = "freezeFirstColumn";
    public final String numLevel = "numLevel";
    public final String formatDecimal = "formatDecimal";
    public final String numSeparators = "numSeparators";
    public final String iconStyle = "iconStyle";
    public final String sortTarget = "sortTarget";
    // text style
    public final String backgroundColor = "backgroundColor";
    public final String fontSize = "fontSize";
    public final String fontWeight = "fontWeight";
    public final String fontStyle = "fontStyle";
    public final String textDecoration = "textDecoration";
    public final String textAlign = "textAlign";

    private KeyCompat() {
    }

    public static KeyCompat get() {
        return INSTANCE;
    }
}
