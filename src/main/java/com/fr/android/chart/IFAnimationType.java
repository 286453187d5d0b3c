package com.fr.android.chart;

/**
 * NONE draws at once, GROW grows a shape from its base, FADE fades it in.
 */
public enum IFAnimationType {
    NONE,
    GROW,
    FADE
}
