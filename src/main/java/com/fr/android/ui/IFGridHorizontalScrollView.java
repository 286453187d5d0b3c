package com.fr.android.ui;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroller of a report grid; tells whether it stands at its left or right end.
 */
public class IFGridHorizontalScrollView extends HorizontalScrollView {

    public IFGridHorizontalScrollView(Context context) {
        super(context);
    }
}
