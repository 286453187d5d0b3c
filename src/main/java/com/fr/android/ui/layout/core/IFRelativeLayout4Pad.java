package com.fr.android.ui.layout.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The pad's form area: each widget is placed absolutely, at the bounds its CoreFitLayoutParams
 * give, so widgets keep the dashboard's layout (and may overlap).
 */
public class IFRelativeLayout4Pad extends RelativeLayout {

    public IFRelativeLayout4Pad(Context context) {
        super(context);
    }

    public IFRelativeLayout4Pad(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
