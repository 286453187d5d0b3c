package com.fr.android.platform.form;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The phone's bottom tool bar, its buttons spread evenly across the width.
 */
public class IFToolbarCenter extends IFToolBar {

    public IFToolbarCenter(Context context) {
        super(context);
    }

    public IFToolbarCenter(Context context, AttributeSet attrs) {
        super(context, attrs);
        hidePage();
    }
}
