package com.fr.android.ui.layout.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame each widget of a form or dashboard lives in: it holds the widget's own views and is
 * what the form's layout places (on a pad by CoreFitLayoutParams).
 */
public class CoreWarpperLayout extends FrameLayout {

    public CoreWarpperLayout(Context context) {
        super(context);
    }

    public CoreWarpperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
