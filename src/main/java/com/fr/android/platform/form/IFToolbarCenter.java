package com.fr.android.platform.form;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The phone's bottom tool bar, its buttons spread evenly across the width (no page button).
 */
public class IFToolbarCenter extends IFToolBar {

    public IFToolbarCenter(Context context) {
        this(context, null);
    }

    public IFToolbarCenter(Context context, AttributeSet attrs) {
        super(context, attrs);
        hidePage();
    }
}
