package com.fr.android.ui.layout.core;

import android.widget.RelativeLayout;

/**
 * Where a widget of the given type sits in an IFRelativeLayout4Pad: its left and top edge and its
 * size, in pixels.
 */
public class CoreFitLayoutParams extends RelativeLayout.LayoutParams {

    private final String widgetType;

    public CoreFitLayoutParams(String widgetType, int x, int y, int width, int height) {
        super(width, height);
        this.widgetType = widgetType;
        this.leftMargin = x;
        this.topMargin = y;
        addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addRule(RelativeLayout.ALIGN_PARENT_TOP);
    }
}
